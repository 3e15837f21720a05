/*
 * Runs one phase of a quota scheme inside a chain: configured with its chain, phase config, phase
 * identity and report parameters, it gives back the phase's step results once run.
 */
package kd.wtc.wtes.business.quota.chain;

import kd.wtc.wtbs.business.calreport.CalReportParaHolder;
import kd.wtc.wtes.business.core.scheme.TiePhaseConfig;
import kd.wtc.wtes.business.core.scheme.TiePhaseIdentity;
import kd.wtc.wtes.business.quota.datanode.IQuotaDataNode;
import kd.wtc.wtes.business.quota.datanode.QuotaPhaseDataResult;

public interface QuotaPhaseExecutor<T extends IQuotaDataNode<T>> extends QuotaExecutor<T> {

    void setChainExecutor(QuotaChainExecutor<T> chainExecutor);

    void setPhaseConfig(TiePhaseConfig phaseConfig);

    void setPhaseIdentity(TiePhaseIdentity phaseIdentity);

    void setReportPara(CalReportParaHolder reportPara);

    QuotaPhaseDataResult<T> getPhaseDataResult();
}
