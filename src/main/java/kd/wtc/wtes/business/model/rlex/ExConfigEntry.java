/*
 * One row of an exception config: the punch result it handles and the item holding the original
 * duration, how the duration is dealt with (ladder or not, by method), the range it applies in
 * (are/bre with the bounds in seconds and their logic), the result items, rounding, the appointed
 * value and unit, and the back-set condition.
 */
package kd.wtc.wtes.business.model.rlex;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Collections;
import java.util.List;

import kd.bos.ext.hr.ruleengine.infos.RuleConditionInfo;
import kd.wtc.wtes.business.model.rlexenum.DurationUnitEnum;
import kd.wtc.wtes.business.model.rlexenum.ExDealTypeEnum;

/**
 * Plain mutable row built through setters; every field except resultAttItems starts null,
 * including the boxed ids, the enums and the bounds.
 */
public class ExConfigEntry implements Serializable {

    private static final long serialVersionUID = 2920316125548036104L;

    private Long punchCard;
    private Long origAttItem;
    /**
     * Decides how the row is read: only with DEAL_TYPE_B do the range fields and dealMethod come
     * into play; ExDealTypeEnum.getByCode gives null for any code other than "A" or "B".
     */
    private ExDealTypeEnum dealType;
    /**
     * Kept as the raw code; ExDealMethodEnum.getByCode maps "A" and "B" to its two constants and
     * maps null, any other code or a code in different case to null, since it compares with
     * equals.
     */
    private String dealMethod;
    private String are;
    /**
     * Bounds are held in seconds, so a limit of 30 minutes arrives as 1800 and 2 hours as 7200,
     * the products DurationUnitEnum.changeValueToSecond gives for those units.
     */
    private BigDecimal culValueSecond;
    private String logic;
    private String bre;
    private BigDecimal maxValueSecond;
    /**
     * Starts as an immutable empty list, so a row with no result items iterates as empty; a null
     * passed to the setter replaces it.
     */
    private List<Long> resultAttItems = Collections.emptyList();
    private Long roundRule;
    /**
     * Paired with timeValue: DurationUnitEnum.changeValueToSecond(appointUnit.getCode(),
     * timeValue) turns 1.5 hours into 5400 seconds, but yields null for UNIT_DAY or for a null
     * value, because a day's length comes from the shift.
     */
    private DurationUnitEnum appointUnit;
    private BigDecimal timeValue;
    private RuleConditionInfo backSetCondition;

    public Long getPunchCard() {
        return punchCard;
    }

    public void setPunchCard(Long punchCard) {
        this.punchCard = punchCard;
    }

    public Long getOrigAttItem() {
        return origAttItem;
    }

    public void setOrigAttItem(Long origAttItem) {
        this.origAttItem = origAttItem;
    }

    public ExDealTypeEnum getDealType() {
        return dealType;
    }

    public void setDealType(ExDealTypeEnum dealType) {
        this.dealType = dealType;
    }

    public String getDealMethod() {
        return dealMethod;
    }

    public void setDealMethod(String dealMethod) {
        this.dealMethod = dealMethod;
    }

    public String getAre() {
        return are;
    }

    public void setAre(String are) {
        this.are = are;
    }

    public BigDecimal getCulValueSecond() {
        return culValueSecond;
    }

    public void setCulValueSecond(BigDecimal culValueSecond) {
        this.culValueSecond = culValueSecond;
    }

    public String getLogic() {
        return logic;
    }

    public void setLogic(String logic) {
        this.logic = logic;
    }

    public String getBre() {
        return bre;
    }

    public void setBre(String bre) {
        this.bre = bre;
    }

    public BigDecimal getMaxValueSecond() {
        return maxValueSecond;
    }

    public void setMaxValueSecond(BigDecimal maxValueSecond) {
        this.maxValueSecond = maxValueSecond;
    }

    public List<Long> getResultAttItems() {
        return resultAttItems;
    }

    public void setResultAttItems(List<Long> resultAttItems) {
        this.resultAttItems = resultAttItems;
    }

    public Long getRoundRule() {
        return roundRule;
    }

    public void setRoundRule(Long roundRule) {
        this.roundRule = roundRule;
    }

    public DurationUnitEnum getAppointUnit() {
        return appointUnit;
    }

    public void setAppointUnit(DurationUnitEnum appointUnit) {
        this.appointUnit = appointUnit;
    }

    public BigDecimal getTimeValue() {
        return timeValue;
    }

    public void setTimeValue(BigDecimal timeValue) {
        this.timeValue = timeValue;
    }

    public RuleConditionInfo getBackSetCondition() {
        return backSetCondition;
    }

    public void setBackSetCondition(RuleConditionInfo backSetCondition) {
        this.backSetCondition = backSetCondition;
    }
}
