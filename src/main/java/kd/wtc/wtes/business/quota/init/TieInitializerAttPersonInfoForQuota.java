/*
 * Adapts the employee information initializer for quota runs: the persons' employee data for the
 * request's range (ATT_FILE must come from an earlier group) is rewrapped as a quota result under
 * ATT_PERINFO.
 */
package kd.wtc.wtes.business.quota.init;

import kd.wtc.wtes.business.init.TieInitializerAttPersonInfo;

/**
 * <h1>定额算法参数初始化：人员信息</h1>
 */
public class TieInitializerAttPersonInfoForQuota implements QuotaParamInitializer {

    private final TieInitializerAttPersonInfo attPersonInfo = new TieInitializerAttPersonInfo();

    @Override
    public QuotaInitParamResult init(QuotaInitParamRequest initRequest) throws QuotaParamInitException {
        return QuotaInitParamResult.success(attPersonInfo.init(initRequest).getInitData());
    }

    @Override
    public String category() {
        return attPersonInfo.category();
    }
}
