/*
 * Stand-in for the rule-engine app (brm): serves IBRMRuleService.callRuleEngine in-process. Policies are rows of
 * brm_policy_edit (id, number, results, entryrulelist: rulenumber, ruleenable, filtercondition, filterresult).
 * An enabled rule whose filter condition (JSON RuleConditionInfo; params "<prefix>.<input key>.<field>") holds for
 * the input params yields its filter result; a policy with no such rule yields its default results. Results
 * (JSON {"resultList": [condition]}) map the model name (second part of the param) to the rows of that entity
 * whose ids are the condition's value.
 */
package kd.wtc.wtbs.business.servicehelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.ext.hr.ruleengine.infos.RuleConditionInfo;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.personfilter.utils.JudgeConditionService;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;

public class BrmRuleEngineStandIn {

    public Map<String, Object> callRuleEngine(Map<String, Object> request) {
        Map<String, Object> response = new HashMap<>(8);
        response.put("sceneNumber", request.get("sceneNumber"));
        Object ids = request.get("executePolicyIds");
        @SuppressWarnings("unchecked")
        Map<String, Object> inputs = request.get("inputParams") instanceof Map
                ? (Map<String, Object>) request.get("inputParams") : new HashMap<>(0);
        List<Map<String, Object>> policies = new ArrayList<>(2);
        DynamicObject[] rows = ids instanceof Collection ? new HRBaseServiceHelper("brm_policy_edit")
                .loadDynamicObjectArray(new QFilter[]{new QFilter("id", "in", ids)}) : new DynamicObject[0];
        for (DynamicObject policy : rows == null ? new DynamicObject[0] : rows) {
            Map<String, Object> result = new HashMap<>(4);
            List<Map<String, Object>> ruleResults = new ArrayList<>(2);
            if (policy.containsProperty("entryrulelist")) {
                for (DynamicObject rule : policy.getDynamicObjectCollection("entryrulelist")) {
                    if (!WTCDynamicObjectUtils.getBool(rule, "ruleenable")) {
                        continue;
                    }
                    String condition = rule.getString("filtercondition");
                    RuleConditionInfo info = condition == null || condition.isEmpty() ? null
                            : JSON.parseObject(condition, RuleConditionInfo.class);
                    if (JudgeConditionService.matchRow(info, param -> input(inputs, param))) {
                        Map<String, Object> ruleResult = new HashMap<>(4);
                        ruleResult.put("ruleNumber", WTCDynamicObjectUtils.getString(rule, "rulenumber"));
                        ruleResult.put("matchResults", results(rule.getString("filterresult")));
                        ruleResults.add(ruleResult);
                    }
                }
            }
            result.put("ruleResults", ruleResults);
            result.put("defaultResults", ruleResults.isEmpty() ? results(WTCDynamicObjectUtils.getString(policy, "results"))
                    : new HashMap<String, Object>(0));
            policies.add(result);
        }
        response.put("policyResults", policies);
        response.put("responseCode", "200");
        return response;
    }

    private static Object input(Map<String, Object> inputs, String param) {
        if (param == null) {
            return null;
        }
        String[] parts = param.split("\\.");
        for (int i = 0; i < parts.length; i++) {
            if (inputs.containsKey(parts[i])) {
                Object value = inputs.get(parts[i]);
                for (int j = i + 1; j < parts.length && value != null; j++) {
                    if (value instanceof DynamicObject) {
                        value = WTCDynamicObjectUtils.get((DynamicObject) value, parts[j]);
                    } else if (value instanceof Map) {
                        value = ((Map<?, ?>) value).get(parts[j]);
                    } else {
                        return null;
                    }
                }
                return value;
            }
        }
        return inputs.get(param);
    }

    private static Map<String, Object> results(String json) {
        Map<String, Object> map = new LinkedHashMap<>(4);
        if (json == null || json.trim().isEmpty()) {
            return map;
        }
        JSONObject object = JSON.parseObject(json);
        JSONArray list = object.getJSONArray("resultList");
        if (list == null) {
            return map;
        }
        for (int i = 0; i < list.size(); i++) {
            JSONObject condition = list.getJSONObject(i);
            String param = condition.getString("param");
            String value = condition.getString("value");
            if (param == null || value == null) {
                continue;
            }
            String[] parts = param.split("\\.");
            String model = parts.length >= 3 ? parts[1] : param;
            if ("dynamicObject".equals(condition.getString("paramType"))) {
                List<Long> idList = new ArrayList<>(2);
                for (String id : value.split(",")) {
                    idList.add(Long.parseLong(id.trim()));
                }
                DynamicObject[] found = new HRBaseServiceHelper(model).loadDynamicObjectArray(
                        new QFilter[]{new QFilter("id", "in", idList)});
                List<DynamicObject> rows = found == null ? new ArrayList<>(0) : Arrays.asList(found);
                map.put(model, rows.size() == 1 ? rows.get(0) : rows.toArray(new DynamicObject[0]));
            } else {
                map.put(model, value);
            }
        }
        return map;
    }
}
