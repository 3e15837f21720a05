/* Stand-in for the HR base platform (kd.hr.hbp): one fired rule of a rule-engine policy and its result values by key. */
package kd.hr.hbp.common.model.ruleengine;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

public class RuleResult implements Serializable {

    private static final long serialVersionUID = 1L;

    private String ruleNumber;
    private Map<String, Object> matchResults = new LinkedHashMap<>();

    public String getRuleNumber() {
        return ruleNumber;
    }

    public void setRuleNumber(String ruleNumber) {
        this.ruleNumber = ruleNumber;
    }

    public Map<String, Object> getMatchResults() {
        return matchResults;
    }

    public void setMatchResults(Map<String, Object> matchResults) {
        this.matchResults = matchResults == null ? new LinkedHashMap<String, Object>() : matchResults;
    }

    @Override
    public String toString() {
        return "RuleResult{" + ruleNumber + ", " + matchResults + "}";
    }
}
