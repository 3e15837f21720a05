/*
 * Stand-in for the host platform's HR rule-engine extension (kd.bos): a rule condition parsed
 * from its JSON text: the condition rows and the expression combining them by index
 * (e.g. "( 1 AND 2 ) OR 3").
 */
package kd.bos.ext.hr.ruleengine.infos;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class RuleConditionInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<ConditionInfo> conditionList = new ArrayList<>();
    private String conditionExpressStr;

    public List<ConditionInfo> getConditionList() {
        return conditionList;
    }

    public void setConditionList(List<ConditionInfo> conditionList) {
        this.conditionList = conditionList == null ? new ArrayList<ConditionInfo>() : conditionList;
    }

    public String getConditionExpressStr() {
        return conditionExpressStr;
    }

    public void setConditionExpressStr(String conditionExpressStr) {
        this.conditionExpressStr = conditionExpressStr;
    }

    @Override
    public String toString() {
        return "RuleConditionInfo{" + conditionList + ", " + conditionExpressStr + "}";
    }
}
