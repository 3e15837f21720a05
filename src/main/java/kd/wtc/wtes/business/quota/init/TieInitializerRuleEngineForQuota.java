/*
 * Adapts the rule engine initializer for quota runs; the quota request makes it load only the
 * quota rule types, and the data is rewrapped as a quota result under RULE_ENGINE.
 */
package kd.wtc.wtes.business.quota.init;

import kd.wtc.wtes.business.init.TieInitializerRuleEngine;

/**
 * <h1>定额算法参数初始化：规则引擎</h1>
 */
public class TieInitializerRuleEngineForQuota implements QuotaParamInitializer {

    private final TieInitializerRuleEngine ruleEngine = new TieInitializerRuleEngine();

    @Override
    public QuotaInitParamResult init(QuotaInitParamRequest initRequest) throws QuotaParamInitException {
        return QuotaInitParamResult.success(ruleEngine.init(initRequest).getInitData());
    }

    @Override
    public String category() {
        return ruleEngine.category();
    }
}
