/*
 * A quota executor that runs a row of sub-executors (a chain its phases, a phase its steps). After
 * each sub-executor the decision maps its index and status to a TiePointer: NEXT accepts its
 * nodes, CONTINUE drops them, BREAK, TERMINATE and ERROR stop the row as SUCCESS, EXCLUSION or
 * ERROR. makeExecutor may return null for an index with nothing to run; it is skipped undecided.
 */
package kd.wtc.wtes.business.quota.chain;

import java.util.ArrayList;
import java.util.List;

import kd.wtc.wtes.business.core.TieStatus;
import kd.wtc.wtes.business.core.chain.TieStatusDecision;
import kd.wtc.wtes.business.quota.datanode.IQuotaDataNode;

public abstract class AbstractQuotaExecutorsExecutor<T extends IQuotaDataNode<T>> extends AbstractQuotaExecutor<T> {

    private final List<QuotaExecutor<T>> executedExecutors = new ArrayList<>(16);

    protected abstract int getExecutorSize();

    protected abstract QuotaExecutor<T> makeExecutor(int executorIndex);

    protected abstract TieStatusDecision makeDecision();

    /**
     * Tag of this executor in logs, e.g. the employee and chain date of a chain.
     */
    public abstract String getExecutorTag();

    public abstract String getExecutorName();

    /**
     * Called right after a sub-executor has run, before its result is decided.
     */
    protected void afterExecutorExecuted(int executorIndex, QuotaExecutor<T> executor) {
    }

    @Override
    protected void doExecute() throws QuotaExecutionException {
        TieStatusDecision decision = makeDecision();
        int size = getExecutorSize();
        for (int i = 0; i < size; i++) {
            QuotaExecutor<T> executor = makeExecutor(i);
            if (executor == null) {
                continue;
            }
            executedExecutors.add(executor);
            executor.execute();
            afterExecutorExecuted(i, executor);
            switch (decision.decide(i, executor.getResultStatus())) {
                case NEXT:
                    addResultDataNodes(executor.getResultDataNodes());
                    break;
                case CONTINUE:
                    break;
                case BREAK:
                    setResultStatus(TieStatus.SUCCESS);
                    return;
                case TERMINATE:
                    setResultStatus(TieStatus.EXCLUSION);
                    return;
                default:
                    setResultStatus(TieStatus.ERROR);
                    return;
            }
        }
    }

    public List<? extends QuotaExecutor<T>> getExecutedExecutors() {
        return executedExecutors;
    }
}
