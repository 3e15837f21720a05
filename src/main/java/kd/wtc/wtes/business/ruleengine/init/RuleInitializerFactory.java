/*
 * Maps rule entity names to initializer instances that are built once when the class loads and
 * then shared by every lookup.
 */
package kd.wtc.wtes.business.ruleengine.init;

import java.util.Map;

import kd.hr.hbp.common.util.guava.ImmutableMapUtil;

public class RuleInitializerFactory {

    /**
     * Both formula entity names get their own FormulaRuleInitializer instance. Which loader
     * actually runs depends on the request type, not on the key.
     */
    private static final Map<String, IRuleInitializer> instanceMap = ImmutableMapUtil.of(
            "wtp_exrule", new ExRuleInitializer(),
            "wtp_varule", new VaRuleInitializer(),
            "wtp_attendrule", new AttRuleInitializer(),
            "wtp_incdecrules", new IncrDecrRuleInitializer(),
            "wtp_overworkrule", new OtRuleInitializer(),
            "wtp_qtrule", new QtRuleInitializer(),
            "wtp_supplerule", new AdRuleInitializer(),
            "wtp_tarvelrule", new TravelRuleInitializer(),
            "wtp_formularule", new FormulaRuleInitializer(),
            "wtp_qtformularule",new FormulaRuleInitializer()
    );

    private RuleInitializerFactory() {
    }

    /**
     * A name that is not listed returns null, so callers must check the result before use.
     */
    public static IRuleInitializer getRuleInitializerByName(String modelName) {
        return instanceMap.get(modelName);
    }
}
