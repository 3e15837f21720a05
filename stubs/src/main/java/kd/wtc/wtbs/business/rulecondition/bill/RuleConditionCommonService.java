/* Stand-in for the wtbs base module: matches a config-item condition against the value retrieved for the dimension. */
package kd.wtc.wtbs.business.rulecondition.bill;

import java.util.Map;

import kd.wtc.wtbs.business.daterange.access.ConditionDto;
import kd.wtc.wtbs.business.personfilter.utils.JudgeConditionService;
import kd.wtc.wtbs.business.rulecondition.RuleConditionValues;

public class RuleConditionCommonService {

    private RuleConditionCommonService() {
    }

    /** Records under the condition's name whether the retrieved value of its item (uniqueCode, else param) matches. */
    public static void configItemRetrieval(ConditionDto condition, Map<String, Boolean> results,
                                           RuleConditionValues values) {
        String key = condition.getUniqueCode() != null ? condition.getUniqueCode() : condition.getParam();
        Object actual = values == null ? null : values.getValue(key);
        if (actual == null && values != null && condition.getParam() != null) {
            actual = values.getValue(condition.getParam());
        }
        results.put(condition.getName(), JudgeConditionService.match(condition.getOperators(), condition.getValue(), actual));
    }
}
