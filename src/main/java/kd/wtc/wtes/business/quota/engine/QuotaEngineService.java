package kd.wtc.wtes.business.quota.engine;

import kd.wtc.wtes.business.quota.std.QuotaRequestStd;
import kd.wtc.wtp.business.cumulate.trading.model.QTResignTrialResp;

/**
 * <code>QuotaEngineService</code>
 * <p>
 * <i>
 * 额度汇算引擎服务接口
 * </i>
 */
public interface QuotaEngineService {

    /**
     * 提交额度计算请求
     * 该方法为同步方法
     *
     * @param request 汇算请求
     */
    void submitSyncQuotaRequest(final QuotaRequestStd request);


    /**
     * 离职汇算试算
     * @param request 汇算请求
     * @return 试算结果
     */
    QTResignTrialResp resignTrial(final QuotaRequestStd request);
}
