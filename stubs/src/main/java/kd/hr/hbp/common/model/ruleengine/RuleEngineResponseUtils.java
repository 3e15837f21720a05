/*
 * Stand-in for the HR base platform (kd.hr.hbp): reads a rule-engine response map into a
 * SceneResult. Map shape: {"sceneNumber", "responseCode" (any value, read as text), "errorMsg",
 * "policyResults": [PolicyResult | {"ruleResults": [RuleResult | {"ruleNumber",
 * "matchResults": {key: value}}], "defaultResults": {key: value}}]}. Result values are kept as
 * given (ids, DynamicObjects, arrays).
 */
package kd.hr.hbp.common.model.ruleengine;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class RuleEngineResponseUtils {

    private RuleEngineResponseUtils() {
    }

    public static SceneResult transferToSceneResult(Map<String, Object> response) {
        SceneResult scene = new SceneResult();
        if (response == null) {
            scene.setErrorMsg("empty rule engine response");
            return scene;
        }
        scene.setSceneNumber(text(response.get("sceneNumber")));
        scene.setResponseCode(text(response.get("responseCode")));
        scene.setErrorMsg(text(response.get("errorMsg")));
        List<PolicyResult> policies = new ArrayList<>();
        Object list = response.get("policyResults");
        if (list instanceof List) {
            for (Object p : (List<?>) list) {
                policies.add(p instanceof PolicyResult ? (PolicyResult) p : toPolicy((Map<?, ?>) p));
            }
        }
        scene.setPolicyResults(policies);
        return scene;
    }

    private static PolicyResult toPolicy(Map<?, ?> m) {
        PolicyResult p = new PolicyResult();
        p.setDefaultResults(toMap(m.get("defaultResults")));
        List<RuleResult> rules = new ArrayList<>();
        Object list = m.get("ruleResults");
        if (list instanceof List) {
            for (Object r : (List<?>) list) {
                if (r instanceof RuleResult) {
                    rules.add((RuleResult) r);
                } else {
                    Map<?, ?> rm = (Map<?, ?>) r;
                    RuleResult rule = new RuleResult();
                    rule.setRuleNumber(text(rm.get("ruleNumber")));
                    rule.setMatchResults(toMap(rm.get("matchResults")));
                    rules.add(rule);
                }
            }
        }
        p.setRuleResults(rules);
        return p;
    }

    private static Map<String, Object> toMap(Object o) {
        Map<String, Object> out = new LinkedHashMap<>();
        if (o instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                out.put(String.valueOf(e.getKey()), e.getValue());
            }
        }
        return out;
    }

    private static String text(Object o) {
        return o == null ? null : o.toString();
    }
}
