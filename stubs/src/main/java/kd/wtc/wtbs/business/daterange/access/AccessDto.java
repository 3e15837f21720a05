/* Stand-in for the wtbs base module: a rule condition — its conditions and the boolean expression joining them by name. */
package kd.wtc.wtbs.business.daterange.access;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AccessDto implements Serializable {
    private static final long serialVersionUID = 1L;
    private List<ConditionDto> conditionList = new ArrayList<>(4);
    private String conditionExpressStr;

    public List<ConditionDto> getConditionList() { return conditionList; }
    public void setConditionList(List<ConditionDto> conditionList) { this.conditionList = conditionList == null ? new ArrayList<>(0) : conditionList; }
    public String getConditionExpressStr() { return conditionExpressStr; }
    public void setConditionExpressStr(String conditionExpressStr) { this.conditionExpressStr = conditionExpressStr; }
}
