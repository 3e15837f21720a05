/* Stand-in for the wtbs base module: matches rows against a rule condition given as JSON (conditionList + conditionExpressStr). */
package kd.wtc.wtbs.business.match;

import java.util.List;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.ext.hr.ruleengine.infos.RuleConditionInfo;
import kd.wtc.wtbs.business.personfilter.utils.JudgeConditionService;
import kd.wtc.wtbs.business.personfilter.utils.JudgeResult;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;

public class WTCMatchingUtils {

    private WTCMatchingUtils() {
    }

    /** Ids ("id") of the rows that satisfy the condition. */
    public static JudgeResult matchDataBySingleCondition(List<DynamicObject> rows, String conditionJson) {
        RuleConditionInfo condition = conditionJson == null || conditionJson.trim().isEmpty() ? null
                : JSON.parseObject(conditionJson, RuleConditionInfo.class);
        JudgeResult result = new JudgeResult();
        if (rows == null) {
            return result;
        }
        for (DynamicObject row : rows) {
            boolean matched = JudgeConditionService.matchRow(condition, param -> value(row, param));
            (matched ? result.getAllMatched() : result.getNotMatched()).add(row.getLong("id"));
        }
        return result;
    }

    static Object value(DynamicObject row, String param) {
        if (param == null) {
            return null;
        }
        if (row.containsProperty(param)) {
            return row.get(param);
        }
        int dot = param.lastIndexOf('.');
        return dot >= 0 ? WTCDynamicObjectUtils.get(row, param.substring(dot + 1)) : null;
    }
}
