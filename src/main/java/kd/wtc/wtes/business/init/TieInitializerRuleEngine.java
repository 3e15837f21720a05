/*
 * Loads the rule engine setup of the run: the policies linked to plans (wtp_ruleassociation,
 * brm_policy_edit) and every rule their results refer to, through RuleEngineMetaData.init. The
 * quota run passes its own request, so only the rule types listed in the project param
 * quota.init.att.rule.param are loaded there (and left out of daily runs).
 */
package kd.wtc.wtes.business.init;

import kd.wtc.wtes.business.core.init.InitParam;
import kd.wtc.wtes.business.core.init.InitParamResult;
import kd.wtc.wtes.business.core.init.TieParamInitializer;
import kd.wtc.wtes.business.ruleengine.RuleEngineMetaData;

/**
 * 规则引擎配置初始化
 */
public class TieInitializerRuleEngine implements TieParamInitializer {

    @Override
    public InitParamResult init(InitParam initRequest) {
        RuleEngineMetaData ruleEngineMetaData = new RuleEngineMetaData();
        ruleEngineMetaData.init(initRequest);
        return InitParamResult.success(ruleEngineMetaData);
    }

    @Override
    public String category() {
        return "RULE_ENGINE";
    }
}
