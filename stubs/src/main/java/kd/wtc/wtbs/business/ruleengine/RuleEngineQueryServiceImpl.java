/* Stand-in for the wtbs base module: tells per plan version whether it is ruled by a rule-engine policy (wtp_ruleassociation). */
package kd.wtc.wtbs.business.ruleengine;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;

public class RuleEngineQueryServiceImpl {
    /** Rule way of a plan configured with conventional rules. */
    public static final String RULE_WAY_NORMAL = "1";
    /** Rule way of a plan linked to a rule-engine policy. */
    public static final String RULE_WAY_ENGINE = "2";
    private static final RuleEngineQueryServiceImpl INSTANCE = new RuleEngineQueryServiceImpl();

    public static RuleEngineQueryServiceImpl getInstance() {
        return INSTANCE;
    }

    /** Plan id to rule way: "2" when a wtp_ruleassociation row links the plan to a policy, else "1". */
    public Map<Long, String> queryRuleEngineAssociation(Collection<Long> planIds) {
        Map<Long, String> result = new HashMap<>(planIds == null ? 1 : planIds.size() * 2);
        if (planIds == null || planIds.isEmpty()) {
            return result;
        }
        DynamicObject[] rows = new HRBaseServiceHelper("wtp_ruleassociation").loadDynamicObjectArray(
                new QFilter[]{new QFilter("planid", "in", planIds)});
        Set<Long> linked = new HashSet<>(8);
        if (rows != null) {
            for (DynamicObject row : rows) {
                if (WTCDynamicObjectUtils.getBaseDataId(row, "policyid") != 0L) {
                    linked.add(WTCDynamicObjectUtils.getBaseDataId(row, "planid"));
                }
            }
        }
        for (Long planId : planIds) {
            result.put(planId, linked.contains(planId) ? RULE_WAY_ENGINE : RULE_WAY_NORMAL);
        }
        return result;
    }
}
