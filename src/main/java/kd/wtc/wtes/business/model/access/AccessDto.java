/*
 * A rule condition as stored in JSON on rule and plan records: the single conditions and the
 * expression that joins them by their index (for example "1 and (2 or 3)"). Read through
 * SerializationUtils.fromJsonString, so it keeps a no-arg constructor and setters.
 */
package kd.wtc.wtes.business.model.access;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AccessDto implements Serializable {

    private static final long serialVersionUID = 4571226071345812315L;

    private List<ConditionDto> conditionList = new ArrayList<>();

    private String conditionExpressStr;

    public List<ConditionDto> getConditionList() {
        return conditionList;
    }

    public void setConditionList(List<ConditionDto> conditionList) {
        this.conditionList = conditionList;
    }

    public String getConditionExpressStr() {
        return conditionExpressStr;
    }

    public void setConditionExpressStr(String conditionExpressStr) {
        this.conditionExpressStr = conditionExpressStr;
    }

    @Override
    public String toString() {
        return "AccessDto{conditionExpressStr='" + conditionExpressStr + "', conditionList=" + conditionList + '}';
    }
}
