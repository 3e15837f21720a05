/*
 * Holds the carry-down settings of a quota detail. These cover how the balance is carried down and
 * the start and end dates of the carry-down window, each with an optional offset made of a flag,
 * an amount and a unit. They also cover the carry-down value limits, the attendance items that
 * receive carried and expired amounts, the vest day with its own offset group, and how remaining
 * values enter the expiry calculation. It is a plain mutable bean: every field has one getter and
 * one setter, nothing is validated, defaulted or derived, and no field depends on another inside
 * the class.
 */
package kd.wtc.wtes.business.model.quotacal.detailadjust;

import java.math.BigDecimal;

import kd.wtc.wtes.business.model.rlqt.qtenum.QTCarryDownTypeEnum;
import kd.wtc.wtes.business.model.rlqt.qtenum.QTDateConfigTypeEnum;
import kd.wtc.wtes.business.model.rlqt.qtenum.QTFloatUnitEnum;
import kd.wtc.wtes.business.model.rlqt.qtenum.QTVestDayEnum;
import kd.wtc.wtes.business.model.rlqt.qtenum.RemainProcesEnum;

public class QTDetailCarryDown {

    /**
     * 结转方式
     */
    private QTCarryDownTypeEnum carryDownMethod;

    /**
     * 过期时长考勤项目
     */
    private long passDurationAttItem;

    /**
     * 结转开始日期
     */
    private QTDateConfigTypeEnum carryStartDate;

    /**
     * 是否开启偏移(结转开始日期)
     */
    private Boolean isStartDelay;

    /**
     * 偏移（结转开始日期）
     */
    private int sDelay;

    /**
     * 偏移单位（结转开始日期）
     */
    private QTFloatUnitEnum startFloatUnit;

    /**
     * 结转结束日期
     */
    private QTDateConfigTypeEnum carryEndDate;

    /**
     * 是否开启偏移(结转结束日期)
     */
    private Boolean isEndDelay;

    /**
     * 偏移（结转结束日期）
     */
    private int eDelay;

    /**
     * 偏移单位（结转结束日期）
     */
    private QTFloatUnitEnum endFloatUnit;

    /**
     *结转值设置——固定值
     */
    private BigDecimal fixValue;

    /**
     *结转值设置——百分比值
     */
    private BigDecimal percentValue;

    /**
     *结转值设置——最大值
     */
    private long cdDuration;

    /**
     *结转值设置——最大值百分比
     */
    private BigDecimal cdPastPercent;

    /**
     *结转考勤项目
     */
    private long carryDownAttItem;

    /**
     * The vest-day settings follow the same layout as the start and end groups: isVDDelay is the
     * offset flag, vestDayDelay the amount, vestDayFloatUnit its unit and vestDay the base day.
     */
    private Boolean isVDDelay;
    private int vestDayDelay;
    private QTFloatUnitEnum vestDayFloatUnit;
    private QTVestDayEnum vestDay;

    /**
     * 参与过期值计算方式
     */
    private RemainProcesEnum rqMode;

    public QTCarryDownTypeEnum getCarryDownMethod() {
        return carryDownMethod;
    }

    public void setCarryDownMethod(QTCarryDownTypeEnum carryDownMethod) {
        this.carryDownMethod = carryDownMethod;
    }

    public long getPassDurationAttItem() {
        return passDurationAttItem;
    }

    public void setPassDurationAttItem(long passDurationAttItem) {
        this.passDurationAttItem = passDurationAttItem;
    }

    public QTDateConfigTypeEnum getCarryStartDate() {
        return carryStartDate;
    }

    public void setCarryStartDate(QTDateConfigTypeEnum carryStartDate) {
        this.carryStartDate = carryStartDate;
    }

    /**
     * The delay flags are boxed Booleans that stay null until set, so unboxing the result straight
     * into a condition throws NullPointerException; the matching sDelay, eDelay and vestDayDelay
     * are primitive ints that read 0 when unset.
     */
    public Boolean getStartDelay() {
        return isStartDelay;
    }

    public void setStartDelay(Boolean startDelay) {
        isStartDelay = startDelay;
    }

    /**
     * The amount is stored as set and nothing here checks the flag or unit, so a non-zero offset
     * is kept even when isStartDelay is false or null.
     */
    public int getsDelay() {
        return sDelay;
    }

    public void setsDelay(int sDelay) {
        this.sDelay = sDelay;
    }

    public QTFloatUnitEnum getStartFloatUnit() {
        return startFloatUnit;
    }

    public void setStartFloatUnit(QTFloatUnitEnum startFloatUnit) {
        this.startFloatUnit = startFloatUnit;
    }

    public QTDateConfigTypeEnum getCarryEndDate() {
        return carryEndDate;
    }

    public void setCarryEndDate(QTDateConfigTypeEnum carryEndDate) {
        this.carryEndDate = carryEndDate;
    }

    public Boolean getEndDelay() {
        return isEndDelay;
    }

    public void setEndDelay(Boolean endDelay) {
        isEndDelay = endDelay;
    }

    public int geteDelay() {
        return eDelay;
    }

    public void seteDelay(int eDelay) {
        this.eDelay = eDelay;
    }

    public QTFloatUnitEnum getEndFloatUnit() {
        return endFloatUnit;
    }

    public void setEndFloatUnit(QTFloatUnitEnum endFloatUnit) {
        this.endFloatUnit = endFloatUnit;
    }

    public BigDecimal getFixValue() {
        return fixValue;
    }

    public void setFixValue(BigDecimal fixValue) {
        this.fixValue = fixValue;
    }

    public BigDecimal getPercentValue() {
        return percentValue;
    }

    public void setPercentValue(BigDecimal percentValue) {
        this.percentValue = percentValue;
    }

    /**
     * A primitive long, so the maximum reads 0 when never set and cannot hold a fractional part,
     * unlike the BigDecimal fixed, percent and max-percent values, which are null when unset.
     */
    public long getCdDuration() {
        return cdDuration;
    }

    public void setCdDuration(long cdDuration) {
        this.cdDuration = cdDuration;
    }

    public BigDecimal getCdPastPercent() {
        return cdPastPercent;
    }

    public void setCdPastPercent(BigDecimal cdPastPercent) {
        this.cdPastPercent = cdPastPercent;
    }

    /**
     * carryDownAttItem and passDurationAttItem are primitive longs that default to 0, so an item
     * that was never configured reads as 0.
     */
    public long getCarryDownAttItem() {
        return carryDownAttItem;
    }

    public void setCarryDownAttItem(long carryDownAttItem) {
        this.carryDownAttItem = carryDownAttItem;
    }

    public Boolean getVDDelay() {
        return isVDDelay;
    }

    public void setVDDelay(Boolean VDDelay) {
        isVDDelay = VDDelay;
    }

    public int getVestDayDelay() {
        return vestDayDelay;
    }

    public void setVestDayDelay(int vestDayDelay) {
        this.vestDayDelay = vestDayDelay;
    }

    public QTFloatUnitEnum getVestDayFloatUnit() {
        return vestDayFloatUnit;
    }

    public void setVestDayFloatUnit(QTFloatUnitEnum vestDayFloatUnit) {
        this.vestDayFloatUnit = vestDayFloatUnit;
    }

    public QTVestDayEnum getVestDay() {
        return vestDay;
    }

    public void setVestDay(QTVestDayEnum vestDay) {
        this.vestDay = vestDay;
    }

    public RemainProcesEnum getRqMode() {
        return rqMode;
    }

    public void setRqMode(RemainProcesEnum rqMode) {
        this.rqMode = rqMode;
    }
}
