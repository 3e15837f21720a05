/*
 * Template of an executor: execute() runs beforeExecute, init, doExecute and afterExecute, then
 * settles a still UNKNOWN status to SUCCESS when nodes were accepted and to EXCLUSION otherwise.
 * Queued messages are raised through alarm at the end, also when a hook throws.
 */
package kd.wtc.wtes.business.core.chain;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import kd.wtc.wtes.business.core.TieMessage;
import kd.wtc.wtes.business.core.TieStatus;
import kd.wtc.wtes.business.core.datanode.ITieDataNode;
import kd.wtc.wtes.common.util.Assert;

public abstract class AbstractTieExecutor<T extends ITieDataNode<T>> implements TieExecutor<T> {

    private TieStatus resultStatus = TieStatus.UNKNOWN;

    private final List<T> resultDataNodes = new ArrayList<>(16);

    private final Map<String, Object> executorVariable = new HashMap<>(8);

    protected final List<TieMessage> tieMessages = new LinkedList<>();

    @Override
    public final void execute() {
        try {
            beforeExecute();
            init();
            doExecute();
            afterExecute();
            if (resultStatus == TieStatus.UNKNOWN) {
                resultStatus = resultDataNodes.isEmpty() ? TieStatus.EXCLUSION : TieStatus.SUCCESS;
            }
        } finally {
            tieMessages.forEach(message -> alarm(message.getMsgLevel(), message.getMsg()));
        }
    }

    protected void beforeExecute() {
    }

    protected void init() {
    }

    protected abstract void doExecute();

    protected void afterExecute() {
    }

    @Override
    public TieStatus getResultStatus() {
        return resultStatus;
    }

    protected void setResultStatus(TieStatus resultStatus) {
        Assert.nonNull(resultStatus, "resultStatus");
        this.resultStatus = resultStatus;
    }

    @Override
    public List<T> getResultDataNodes() {
        return resultDataNodes;
    }

    protected void addResultDataNodes(List<T> dataNodes) {
        resultDataNodes.addAll(dataNodes);
    }

    @Override
    public Map<String, Object> getExecutorVariable() {
        return executorVariable;
    }
}
