/*
 * Holds one time-sequenced version of a shift-swap plan. It adds only a rule-setting-way string to
 * the versioning that the AbstractTimeSeqVersion parent builds from the given TimeSeqInfo.
 */
package kd.wtc.wtes.business.model.rlswshift;

import kd.wtc.wtbs.business.timeseq.AbstractTimeSeqVersion;
import kd.wtc.wtbs.business.timeseq.TimeSeqInfo;

/**
 * @ClassName SwShiftPlanPackage
 * 流程调班方案信息
 */
public class SwShiftPlanPackage extends AbstractTimeSeqVersion {

    /** 设置规则方式 */
    private String setRuleWay;

    public SwShiftPlanPackage(TimeSeqInfo timeSeqInfo) {
        super(timeSeqInfo);
    }

    public String getSetRuleWay() {
        return setRuleWay;
    }

    public void setSetRuleWay(String setRuleWay) {
        this.setRuleWay = setRuleWay;
    }
}
