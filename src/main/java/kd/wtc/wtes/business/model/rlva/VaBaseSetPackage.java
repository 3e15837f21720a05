/*
 * Carries one version of a leave base-settings plan: its calculation type, its half-day conversion
 * type, whether overtime counts, and its list of per-leave overlap rules. It is a time-sequenced
 * version and is also Serializable, so it can travel inside the TimeSeqBo that VaCalculateRule
 * holds.
 */
package kd.wtc.wtes.business.model.rlva;

import java.io.Serializable;
import java.util.List;

import kd.wtc.wtbs.business.timeseq.AbstractTimeSeqVersion;
import kd.wtc.wtbs.business.timeseq.TimeSeqInfoImpl;
import kd.wtc.wtbs.business.timeseq.TimeSeqVersion;

/**
 * @ClassName VaBaseSetPackage
 * 计算条件为基础设置方案(管理基础设置方案)
 */
public class VaBaseSetPackage extends AbstractTimeSeqVersion implements TimeSeqVersion, Serializable {

    private static final long serialVersionUID = -8738711604743579125L;

    // 时间序列信息
    private TimeSeqInfoImpl timeSeqInfo;

    // 计算方式
    private String timeCalcType;

    // 半天折算方式
    private String halfDayType;

    // 是否包含加班时间
    private boolean containOverTime;

    // 重叠计算
    private List<OverlapCalRule> overlapCalRules;


    /**
     * Built from id and number only. The time-sequence info is not passed in here and stays null
     * until setTimeSeqInfo is called.
     */
    public VaBaseSetPackage(long id, String number) {
        super(id, number);
    }


    /**
     * Overrides the parent getter to return this class's own field, so callers see the value
     * stored through setTimeSeqInfo.
     */
    @Override
    public TimeSeqInfoImpl getTimeSeqInfo() {
        return timeSeqInfo;
    }


    public void setTimeSeqInfo(TimeSeqInfoImpl timeSeqEntity) {
        this.timeSeqInfo = timeSeqEntity;
    }

    public String getTimeCalcType() {
        return timeCalcType;
    }

    public void setTimeCalcType(String timeCalcType) {
        this.timeCalcType = timeCalcType;
    }

    public String getHalfDayType() {
        return halfDayType;
    }

    public void setHalfDayType(String halfDayType) {
        this.halfDayType = halfDayType;
    }

    public boolean isContainOverTime() {
        return containOverTime;
    }

    public void setContainOverTime(boolean containOverTime) {
        this.containOverTime = containOverTime;
    }

    /**
     * Returns the stored list itself, which is null if it was never set.
     */
    public List<OverlapCalRule> getOverlapCalRules() {
        return overlapCalRules;
    }

    public void setOverlapCalRules(List<OverlapCalRule> overlapCalRules) {
        this.overlapCalRules = overlapCalRules;
    }

}
