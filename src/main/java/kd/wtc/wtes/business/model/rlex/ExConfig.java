/*
 * One version of an exception config (wtp_exconfig): the exception type it produces, its
 * retrieval conditions (JSON) and limit conditions, the optional period filter plug-in, whether
 * it applies to all punch results, is custom or flexible, and its rows (ExConfigEntry).
 */
package kd.wtc.wtes.business.model.rlex;

import java.util.Collections;
import java.util.List;

import kd.bos.ext.hr.ruleengine.infos.RuleConditionInfo;
import kd.wtc.wtbs.business.timeseq.AbstractTimeSeqVersion;
import kd.wtc.wtbs.business.timeseq.TimeSeqInfo;

/**
 * Only the time sequence info is fixed at construction; every other field starts unset and is
 * filled through setters, so a version can be read before all of its parts are set.
 */
public class ExConfig extends AbstractTimeSeqVersion {

    private static final long serialVersionUID = -1216803418845126240L;

    private Long exTypeId;
    private String conditions;
    /**
     * Set independently of the conditions JSON, and neither setter updates the other, so a caller
     * changing one must change both to keep them matching.
     */
    private RuleConditionInfo conditionInfo;
    private String periodFilter;
    /**
     * The three flags are primitives and read false until set.
     */
    private boolean allPunchCard;
    private boolean custom;
    private boolean flexAttendance;
    /**
     * Defaults to an immutable empty list, so a config with no rows iterates as empty;
     * setEntryList(null) replaces that default with null.
     */
    private List<ExConfigEntry> entryList = Collections.emptyList();

    public ExConfig(TimeSeqInfo timeSeqInfo) {
        super(timeSeqInfo);
    }

    /**
     * Boxed, so it reads null until setExTypeId runs.
     */
    public Long getExTypeId() {
        return exTypeId;
    }

    public void setExTypeId(Long exTypeId) {
        this.exTypeId = exTypeId;
    }

    public String getConditions() {
        return conditions;
    }

    public void setConditions(String conditions) {
        this.conditions = conditions;
    }

    public RuleConditionInfo getConditionInfo() {
        return conditionInfo;
    }

    public void setConditionInfo(RuleConditionInfo conditionInfo) {
        this.conditionInfo = conditionInfo;
    }

    public String getPeriodFilter() {
        return periodFilter;
    }

    public void setPeriodFilter(String periodFilter) {
        this.periodFilter = periodFilter;
    }

    public boolean isAllPunchCard() {
        return allPunchCard;
    }

    public void setAllPunchCard(boolean allPunchCard) {
        this.allPunchCard = allPunchCard;
    }

    public boolean isCustom() {
        return custom;
    }

    public void setCustom(boolean custom) {
        this.custom = custom;
    }

    public boolean isFlexAttendance() {
        return flexAttendance;
    }

    public void setFlexAttendance(boolean flexAttendance) {
        this.flexAttendance = flexAttendance;
    }

    public List<ExConfigEntry> getEntryList() {
        return entryList;
    }

    public void setEntryList(List<ExConfigEntry> entryList) {
        this.entryList = entryList;
    }
}
