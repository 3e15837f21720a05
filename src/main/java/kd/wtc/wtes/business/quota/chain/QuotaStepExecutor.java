/*
 * Runs one quota step: evaluates its unit against a context over the chain, wraps every returned
 * data object into a data node (new id, this step's identity) and takes over the unit's status and
 * messages. The nodes the new ones derive from stop being leaves of the chain. A unit returning
 * nothing leaves the step an exclusion.
 */
package kd.wtc.wtes.business.quota.chain;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.wtc.wtes.business.core.scheme.TieStepIdentity;
import kd.wtc.wtes.business.quota.QuotaMsgLevel;
import kd.wtc.wtes.business.quota.datanode.IQuotaDataNode;
import kd.wtc.wtes.business.quota.datanode.QuotaDataNodeCore;
import kd.wtc.wtes.business.quota.datanode.QuotaPhaseDataResult;
import kd.wtc.wtes.business.quota.datanode.QuotaStepDataResult;
import kd.wtc.wtes.common.util.CollectionUtils;

public class QuotaStepExecutor<T extends IQuotaDataNode<T>> extends AbstractQuotaExecutor<T> {

    private final QuotaChainExecutor<T> chainExecutor;

    private final TieStepIdentity stepIdentity;

    private final QuotaStepExecutorUnit<T> unit;

    public QuotaStepExecutor(QuotaChainExecutor<T> chainExecutor, TieStepIdentity stepIdentity, QuotaStepExecutorUnit<T> unit) {
        this.chainExecutor = chainExecutor;
        this.stepIdentity = stepIdentity;
        this.unit = unit;
    }

    @Override
    protected void doExecute() throws QuotaExecutionException {
        QuotaDataResult result = unit.evaluate(makeContext());
        if (result == null) {
            return;
        }
        if (result.getMessages() != null) {
            tieMessages.addAll(result.getMessages());
        }
        List<?> data = result.getData();
        if (data != null && !data.isEmpty()) {
            List<T> nodes = new ArrayList<>(data.size());
            Set<Long> parentIds = new HashSet<>(16);
            for (Object item : data) {
                QuotaDataNodeCore<T> core = new QuotaDataNodeCore<>(chainExecutor.getIdService().nextId(), stepIdentity, item);
                T node = chainExecutor.getDataNodeWrapper().wrap(core);
                for (long parentId : node.getParentIds()) {
                    parentIds.add(parentId);
                }
                nodes.add(node);
            }
            markParentsNotLeaf(parentIds);
            addResultDataNodes(nodes);
        }
        if (result.getResultStatus() != null) {
            setResultStatus(result.getResultStatus());
        }
    }

    /**
     * A context keeping the chain's extra dimension in its detail key when the chain has one.
     */
    private QuotaContext<T> makeContext() {
        String extraDimensionKey = chainExecutor.getExtraDimensionKey();
        if (extraDimensionKey != null && !extraDimensionKey.isEmpty()) {
            return new ParentalLeaveQuotaContextDefault<>(this, extraDimensionKey);
        }
        return new QuotaContextDefault<>(this);
    }

    private void markParentsNotLeaf(Set<Long> parentIds) {
        if (CollectionUtils.isEmpty(parentIds)) {
            return;
        }
        for (QuotaPhaseDataResult<T> phase : chainExecutor.getPhaseDataResults()) {
            for (QuotaStepDataResult<T> step : phase.getStepDataResults()) {
                for (T node : step.getDataNodes()) {
                    if (parentIds.contains(node.getId())) {
                        node.getDataNodeCore().setLeaf(false);
                    }
                }
            }
        }
    }

    @Override
    public void alarm(QuotaMsgLevel msgLevel, String msg) {
        chainExecutor.alarm(msgLevel, msg);
    }

    public QuotaChainExecutor<T> getChainExecutor() {
        return chainExecutor;
    }

    public TieStepIdentity getStepIdentity() {
        return stepIdentity;
    }
}
