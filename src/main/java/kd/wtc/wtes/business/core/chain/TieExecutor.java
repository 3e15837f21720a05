/*
 * A unit of chain execution (chain, phase or step): runs once, then exposes its status, the data
 * nodes it accepted and its own variables.
 */
package kd.wtc.wtes.business.core.chain;

import java.util.List;
import java.util.Map;

import kd.wtc.wtes.business.core.TieMsgLevel;
import kd.wtc.wtes.business.core.TieStatus;
import kd.wtc.wtes.business.core.datanode.ITieDataNode;

public interface TieExecutor<T extends ITieDataNode<T>> {

    void execute();

    TieStatus getResultStatus();

    List<T> getResultDataNodes();

    Map<String, Object> getExecutorVariable();

    void alarm(TieMsgLevel msgLevel, String msg);

    default boolean isSuccess() {
        return getResultStatus() == TieStatus.SUCCESS;
    }

    default boolean isError() {
        return getResultStatus() == TieStatus.ERROR;
    }

    default boolean isExclusion() {
        return getResultStatus() == TieStatus.EXCLUSION;
    }
}
