/*
 * The result part of a rule-engine rule, read from JSON: the list of result conditions, each
 * naming a parameter and the value (often a record id) the rule hands back.
 */
package kd.wtc.wtes.business.model.access;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Result implements Serializable {

    private static final long serialVersionUID = 6470893313620291450L;

    private List<ConditionDto> resultList = new ArrayList<>();

    public List<ConditionDto> getResultList() {
        return resultList;
    }

    public void setResultList(List<ConditionDto> resultList) {
        this.resultList = resultList;
    }
}
