/*
 * Adapts the rounding rule initializer for quota runs; the ROUND_SPEC map is rewrapped as a quota
 * result.
 */
package kd.wtc.wtes.business.quota.init;

import kd.wtc.wtes.business.init.TieInitializerRound;

/**
 * <h1>定额算法参数初始化：舍入规则</h1>
 */
public class TieInitializerRoundForQuota implements QuotaParamInitializer {

    private final TieInitializerRound round = new TieInitializerRound();

    @Override
    public QuotaInitParamResult init(QuotaInitParamRequest initRequest) throws QuotaParamInitException {
        return QuotaInitParamResult.success(round.init(initRequest).getInitData());
    }

    @Override
    public String category() {
        return round.category();
    }
}
