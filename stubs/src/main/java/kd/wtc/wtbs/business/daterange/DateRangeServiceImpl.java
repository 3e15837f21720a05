/*
 * Stand-in for the wtbs base module: whether a day satisfies a date-range condition. The conditions of the
 * AccessDto are matched against the day's date type id (params ending in "datetype"), date attribute code
 * ("dateattribute") and off flag ("off"/"isoff"); no condition admits every day.
 */
package kd.wtc.wtbs.business.daterange;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.wtc.wtbs.business.daterange.access.AccessDto;
import kd.wtc.wtbs.business.daterange.access.ConditionDto;
import kd.wtc.wtbs.business.personfilter.utils.JudgeConditionService;

public class DateRangeServiceImpl {

    public boolean isSatisfyDateRange(long dateTypeId, String dateAttribute, boolean off, AccessDto access) {
        if (access == null || access.getConditionList() == null || access.getConditionList().isEmpty()) {
            return true;
        }
        Map<String, Boolean> results = new HashMap<>(8);
        List<String> names = new ArrayList<>(4);
        for (ConditionDto condition : access.getConditionList()) {
            String param = condition.getParam() == null ? "" : condition.getParam().toLowerCase();
            Object actual;
            if (param.endsWith("dateattribute") || param.endsWith("attribute")) {
                actual = dateAttribute;
            } else if (param.endsWith("datetype") || param.endsWith("datetype.id")) {
                actual = dateTypeId;
            } else if (param.endsWith("off") || param.endsWith("isoff")) {
                actual = off;
            } else {
                actual = null;
            }
            names.add(condition.getName());
            results.put(condition.getName(), JudgeConditionService.match(condition.getOperators(), condition.getValue(), actual));
        }
        return JudgeConditionService.evaluate(access.getConditionExpressStr(), results, names);
    }
}
