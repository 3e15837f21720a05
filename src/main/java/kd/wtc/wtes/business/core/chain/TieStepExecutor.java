/*
 * Runs one step: evaluates its unit against a context over the chain, wraps every returned data
 * object into a data node (new id, this step's identity) and takes over the unit's status and
 * messages. A unit returning nothing leaves the step an exclusion.
 */
package kd.wtc.wtes.business.core.chain;

import java.util.ArrayList;
import java.util.List;

import kd.wtc.wtes.business.core.TieMsgLevel;
import kd.wtc.wtes.business.core.datanode.ITieDataNode;
import kd.wtc.wtes.business.core.datanode.TieDataNodeCore;
import kd.wtc.wtes.business.core.scheme.TieStepIdentity;

public class TieStepExecutor<T extends ITieDataNode<T>> extends AbstractTieExecutor<T> {

    private final TieChainExecutor<T> chainExecutor;

    private final TieStepIdentity stepIdentity;

    private final TieStepExecutorUnit<T> unit;

    public TieStepExecutor(TieChainExecutor<T> chainExecutor, TieStepIdentity stepIdentity, TieStepExecutorUnit<T> unit) {
        this.chainExecutor = chainExecutor;
        this.stepIdentity = stepIdentity;
        this.unit = unit;
    }

    @Override
    protected void doExecute() {
        TieDataResult result = unit.evaluate(new TieContextDefault<>(this));
        if (result == null) {
            return;
        }
        if (result.getMessages() != null) {
            tieMessages.addAll(result.getMessages());
        }
        List<?> data = result.getData();
        if (data != null) {
            List<T> nodes = new ArrayList<>(data.size());
            for (Object item : data) {
                TieDataNodeCore<T> core = new TieDataNodeCore<>(chainExecutor.getIdService().nextId(), stepIdentity, item);
                nodes.add(chainExecutor.getDataNodeWrapper().wrap(core));
            }
            addResultDataNodes(nodes);
        }
        if (result.getResultStatus() != null) {
            setResultStatus(result.getResultStatus());
        }
    }

    @Override
    public void alarm(TieMsgLevel msgLevel, String msg) {
        chainExecutor.alarm(msgLevel, msg);
    }

    public TieChainExecutor<T> getChainExecutor() {
        return chainExecutor;
    }

    public TieStepIdentity getStepIdentity() {
        return stepIdentity;
    }
}
