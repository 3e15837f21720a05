/*
 * Serializable pair that links one leave type id to the rule string saying how that leave's
 * overlap with other leave is calculated. The string is stored as given and is not parsed here.
 */
package kd.wtc.wtes.business.model.rlva;

import java.io.Serializable;

/**
* @ClassName OverlapCalRule
*  假期重叠休假规则
*/
public class OverlapCalRule implements Serializable {

    /** 休假假期 */
    private long vaTypeId;

    /** 重叠计算 休假假期与其他假期的重叠计算规则 */
    private String overlapCalcRule;

    public long getVaTypeId() {
        return vaTypeId;
    }

    public void setVaTypeId(long vaTypeId) {
        this.vaTypeId = vaTypeId;
    }

    public String getOverlapCalcRule() {
        return overlapCalcRule;
    }

    public void setOverlapCalcRule(String overlapCalcRule) {
        this.overlapCalcRule = overlapCalcRule;
    }

}
