/*
 * Adapts the attendance item initializer for quota runs; the ATT_ITEM_SPEC data is rewrapped as a
 * quota result.
 */
package kd.wtc.wtes.business.quota.init;

import kd.wtc.wtes.business.init.TieInitializerAttItemSpec;

/**
 * <h1>定额算法参数初始化：考勤项目</h1>
 */
public class TieInitializerAttItemSpecForQuota implements QuotaParamInitializer {

    private final TieInitializerAttItemSpec attItemSpec = new TieInitializerAttItemSpec();

    @Override
    public QuotaInitParamResult init(QuotaInitParamRequest initRequest) throws QuotaParamInitException {
        return QuotaInitParamResult.success(attItemSpec.init(initRequest).getInitData());
    }

    @Override
    public String category() {
        return attItemSpec.category();
    }
}
