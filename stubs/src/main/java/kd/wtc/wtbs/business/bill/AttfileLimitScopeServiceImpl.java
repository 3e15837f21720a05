/*
 * Stand-in for the wtbs base module: a limit scope is a rule condition in JSON (AccessDto). Its conditions are
 * matched against the attendance-file version row of the scope (plus laborrelstatus), config-item conditions
 * (retrievalWay "1") against the retrieved values; the expression joins the results. An empty limit admits all.
 */
package kd.wtc.wtbs.business.bill;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.business.daterange.access.AccessDto;
import kd.wtc.wtbs.business.daterange.access.ConditionDto;
import kd.wtc.wtbs.business.personfilter.utils.JudgeConditionService;
import kd.wtc.wtbs.business.rulecondition.RuleConditionValues;
import kd.wtc.wtbs.business.rulecondition.bill.RuleConditionCommonService;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.common.bill.AttfileLimitScope;

public class AttfileLimitScopeServiceImpl implements IAttfileLimitScopeService {
    public static final String RETRIEVAL_CONFIG = "1";

    /** Evaluates the condition expression over the named results (all must hold when it is empty). */
    public static boolean getResult(String expression, Map<String, Boolean> results) {
        return JudgeConditionService.evaluate(expression, results, results.keySet());
    }

    @Override
    public boolean matchLimit(AttfileLimitScope scope, String limitJson) {
        return matchLimit(scope, limitJson, null);
    }

    @Override
    public boolean matchLimit(AttfileLimitScope scope, String limitJson, RuleConditionValues retrievalValues) {
        if (limitJson == null || limitJson.trim().isEmpty()) {
            return true;
        }
        AccessDto access = JSON.parseObject(limitJson, AccessDto.class);
        if (access == null || access.getConditionList() == null || access.getConditionList().isEmpty()) {
            return true;
        }
        Map<String, Boolean> results = new HashMap<>(8);
        List<String> names = new ArrayList<>(4);
        for (ConditionDto condition : access.getConditionList()) {
            names.add(condition.getName());
            if (RETRIEVAL_CONFIG.equals(condition.getRetrievalWay())) {
                RuleConditionCommonService.configItemRetrieval(condition, results, retrievalValues);
            } else {
                results.put(condition.getName(), JudgeConditionService.match(condition.getOperators(),
                        condition.getValue(), scopeValue(scope, condition.getParam())));
            }
        }
        return JudgeConditionService.evaluate(access.getConditionExpressStr(), results, names);
    }

    private static Object scopeValue(AttfileLimitScope scope, String param) {
        if (scope == null || param == null) {
            return null;
        }
        String field = param.lastIndexOf('.') >= 0 ? param.substring(param.lastIndexOf('.') + 1) : param;
        if ("laborrelstatus".equals(field)) {
            return scope.getLaborrelstatus();
        }
        DynamicObject file = scope.getAttFileDy();
        if (file == null) {
            return null;
        }
        if (file.containsProperty(param)) {
            return file.get(param);
        }
        return WTCDynamicObjectUtils.get(file, field);
    }
}
