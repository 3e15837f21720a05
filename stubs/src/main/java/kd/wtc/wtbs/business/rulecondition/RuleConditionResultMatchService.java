/* Stand-in for the wtbs base module: per parameter type, the function that matches one condition and records the result under its name. */
package kd.wtc.wtbs.business.rulecondition;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.wtc.wtbs.business.daterange.access.ConditionDto;
import kd.wtc.wtbs.business.personfilter.utils.JudgeConditionService;

public class RuleConditionResultMatchService {
    private static final Set<String> TYPES = new HashSet<>(Arrays.asList("basedata", "mulbasedata", "string", "text",
            "number", "integer", "decimal", "date", "datetime", "boolean", "enum", "combo", "mulcombo"));

    private RuleConditionResultMatchService() {
    }

    /** The matcher of the parameter type, or null for a type without one. */
    public static ThreeFunction<ConditionDto, Object, Map<String, Boolean>> getParamMatchFunc(String paramType) {
        if (paramType == null || !TYPES.contains(paramType.toLowerCase())) {
            return null;
        }
        return (condition, actual, results) -> results.put(condition.getName(),
                JudgeConditionService.match(condition.getOperators(), condition.getValue(), actual));
    }
}
