/*
 * A unit of quota chain execution (chain, phase or step): runs once, then exposes its status, the
 * data nodes it accepted, its own variables, the messages it raised and the report parameters.
 */
package kd.wtc.wtes.business.quota.chain;

import java.util.List;
import java.util.Map;

import kd.wtc.wtbs.business.calreport.CalReportParaHolder;
import kd.wtc.wtes.business.core.TieStatus;
import kd.wtc.wtes.business.quota.datanode.IQuotaDataNode;
import kd.wtc.wtes.business.quota.service.QuotaAlarm;
import kd.wtc.wtes.business.quota.service.QuotaMessage;

public interface QuotaExecutor<T extends IQuotaDataNode<T>> extends QuotaAlarm {

    void execute();

    TieStatus getResultStatus();

    List<T> getResultDataNodes();

    Map<String, Object> getExecutorVariable();

    List<QuotaMessage> getQuotaMessages();

    CalReportParaHolder getReportPara();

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
