/*
 * Adapts the account plan initializer for quota runs: the plan is the quota request's planId, or
 * the default quota plan when none is given, and the same ACCOUNT_PLAN data is returned as a quota
 * result.
 */
package kd.wtc.wtes.business.quota.init;

import kd.wtc.wtbs.business.util.accountplan.AccountPlanUtil;
import kd.wtc.wtes.business.init.TieInitializerAccountPlan;
import kd.wtc.wtes.business.quota.std.QuotaRequestStd;

/**
 * <h1>定额算法参数初始化：核算方案</h1>
 */
public class TieInitializerAccountPlanForQuota implements QuotaParamInitializer {

    private final TieInitializerAccountPlan accountPlan = new TieInitializerAccountPlan();

    @Override
    public QuotaInitParamResult init(QuotaInitParamRequest initRequest) throws QuotaParamInitException {
        long planId = initRequest.getRequest() instanceof QuotaRequestStd
                ? ((QuotaRequestStd) initRequest.getRequest()).getPlanId() : 0L;
        if (planId == 0L) {
            planId = AccountPlanUtil.queryQuotaDefaultDeductPlanId();
        }
        return QuotaInitParamResult.success(accountPlan.loadAccountPlan(planId));
    }

    @Override
    public String category() {
        return accountPlan.category();
    }
}
