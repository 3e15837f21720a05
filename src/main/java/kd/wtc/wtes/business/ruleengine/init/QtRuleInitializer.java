/*
 * Loads quota rules (wtp_qtrule) with every config their entry rows reference (generation, use,
 * overdraw, carry-down, qualifications, conversions), through the loaders of AttFileQtPlanImpl.
 */
package kd.wtc.wtes.business.ruleengine.init;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import kd.wtc.wtbs.business.timeseq.TimeSeqAvailableBo;
import kd.wtc.wtes.business.core.init.InitParam;
import kd.wtc.wtes.business.model.rlqt.QTContext;
import kd.wtc.wtes.business.model.rlqt.QTRule;
import kd.wtc.wtes.business.service.AttFileQtPlanImpl;

public class QtRuleInitializer implements IRuleInitializer {

    @Override
    public Map<Long, TimeSeqAvailableBo<QTRule>> initRule(Set<Long> ruleIds, InitParam initRequest) {
        if (ruleIds.isEmpty()) {
            return Collections.emptyMap();
        }
        AttFileQtPlanImpl qtPlan = new AttFileQtPlanImpl();
        QTContext context = new QTContext();
        qtPlan.buildQtContextByRule(ruleIds, initRequest, context);
        Map<Long, TimeSeqAvailableBo<QTRule>> result = new HashMap<>(ruleIds.size());
        for (Long ruleId : ruleIds) {
            // A rule with no version in the window gives null and no key.
            TimeSeqAvailableBo<QTRule> rule = qtPlan.buildQtRuleByRuleId(ruleId, context);
            if (rule != null) {
                result.put(ruleId, rule);
            }
        }
        return result;
    }
}
