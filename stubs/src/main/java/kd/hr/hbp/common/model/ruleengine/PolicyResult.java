/* Stand-in for the HR base platform (kd.hr.hbp): result of one rule-engine policy: fired rules, or default values when none fired. */
package kd.hr.hbp.common.model.ruleengine;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PolicyResult implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<RuleResult> ruleResults = new ArrayList<>();
    private Map<String, Object> defaultResults = new LinkedHashMap<>();

    public List<RuleResult> getRuleResults() {
        return ruleResults;
    }

    public void setRuleResults(List<RuleResult> ruleResults) {
        this.ruleResults = ruleResults == null ? new ArrayList<RuleResult>() : ruleResults;
    }

    public Map<String, Object> getDefaultResults() {
        return defaultResults;
    }

    public void setDefaultResults(Map<String, Object> defaultResults) {
        this.defaultResults = defaultResults == null ? new LinkedHashMap<String, Object>() : defaultResults;
    }

    @Override
    public String toString() {
        return "PolicyResult{rules=" + ruleResults + ", defaults=" + defaultResults + "}";
    }
}
