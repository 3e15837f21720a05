/*
 * Holds the carry-down settings of one rule version as a plain value object: a carry-down method,
 * a window whose start and end are each picked by a date config type and may be shifted by an
 * amount in a float unit, a fixed value or percentage, carried durations and rule item ids, and a
 * vest-day shift. Settings for departure and for carry-down across types live in two nested
 * objects. The constructor passes the version's TimeSeqInfo to AbstractTimeSeqVersion. Every other
 * member is a getter or setter with no checks, so callers may write fields in any order and
 * nothing is validated together.
 */
package kd.wtc.wtes.business.model.rlqt;

import java.io.Serializable;
import java.math.BigDecimal;

import kd.wtc.wtbs.business.timeseq.AbstractTimeSeqVersion;
import kd.wtc.wtbs.business.timeseq.TimeSeqInfo;
import kd.wtc.wtbs.business.timeseq.TimeSeqVersion;
import kd.wtc.wtes.business.model.rlqt.qtenum.QTCarryDownTypeEnum;
import kd.wtc.wtes.business.model.rlqt.qtenum.QTDateConfigTypeEnum;
import kd.wtc.wtes.business.model.rlqt.qtenum.QTFloatUnitEnum;
import kd.wtc.wtes.business.model.rlqt.qtenum.QTVestDayEnum;

/**
 * Java serialization writes the nested objects held in departCarryDown and qtCrossCarryDown along
 * with this one, so any object stored there must itself be serializable or writing fails.
 */
public class QTCarryDown extends AbstractTimeSeqVersion implements TimeSeqVersion, Serializable {
    /**
     * Kept fixed so that already serialized instances still read back after compatible field
     * changes; changing it makes those earlier forms fail to deserialize.
     */
    private static final long serialVersionUID = -4485105768946910218L;
    /**
     * 结转方式
     */
    private QTCarryDownTypeEnum carryDownMethod;
    /**
     * 规则项目-统计时长
     */
    private long passDurationAttItem;
    /**
     * 按开始日期计算起始日期
     */
    private QTDateConfigTypeEnum carryStartDate;
    /**
     * 开始日期向前后浮动
     */
    private Boolean isStartDelay;
    /**
     * 开始日期浮动天数
     */
    private int sDelay;
    /**
     * 浮动单位
     */
    private QTFloatUnitEnum startFloatUnit;
    /**
     * 按结束日期计算结束日期
     */
    private QTDateConfigTypeEnum carryEndDate;
    /**
     * 结束日期向前后浮动
     */
    private Boolean isEndDelay;
    /**
     * 结束日期浮动
     */
    private int eDelay;
    /**
     * 浮动单位
     */
    private QTFloatUnitEnum endFloatUnit;
    /**
     * 固定值
     */
    private BigDecimal fixValue;
    /**
     * 计算百分比
     */
    private BigDecimal percentValue;
    /**
     * 累计结转时长
     */
    private long cdDuration;
    /**
     * 结转百分比
     */
    private BigDecimal cdPastPercent;
    /**
     * 累计结转项目
     */
    private long carryDownAttItem;
    /**
     * 对累计结转时长的处理-时间向前后浮动
     */
    private Boolean isVDDelay;
    /**
     * 时间浮动多少天
     */
    private int vestDayDelay;
    /**
     * 浮动单位
     */
    private QTFloatUnitEnum vestDayFloatUnit;
    /**
     * 调整到哪一天标准
     */
    private QTVestDayEnum vestDay;
    /**
     * Stays null until setDepartCarryDown is called, so readers must check it before use.
     */
    private QTDepartCarryDown departCarryDown;
    /**
     * Rule item id held as a primitive long; like the other item ids here it reads 0 when never
     * set, never null.
     */
    private long slmentAttItem;
    /**
     * 对已结算假扣减方式
     */
    private String offsetMethod;
    /**
     * 对已结算假扣减顺序
     */
    private String offsetSeq;
    /**
     * 剩余时长处理方式
     */
    private String remainProcesMode;
    /**
     * 支付项目
     */
    private long payAttItem;
    /**
     * 跨假期类型累计结转
     */
    private QTCrossCarryDown qtCrossCarryDown;

    /**
     * The only constructor, so an instance cannot exist without the TimeSeqInfo that the base
     * class receives.
     */
    public QTCarryDown(TimeSeqInfo timeSeqInfo) {
        super(timeSeqInfo);
    }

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
     * Returns the boxed flag as stored, so it is null when never set, and unboxing it in a
     * condition then throws NullPointerException. The shift it enables is sDelay counted in
     * startFloatUnit.
     */
    public Boolean getStartDelay() {
        return isStartDelay;
    }

    public void setStartDelay(Boolean startDelay) {
        isStartDelay = startDelay;
    }

    /**
     * Amount the start date is shifted by, counted in startFloatUnit; it is 0 when never set, and
     * its sign is not checked here.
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

    /**
     * Same null rule as getStartDelay; the end shift it enables is eDelay counted in endFloatUnit.
     */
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

    /**
     * Null until set, as is percentValue; BigDecimal keeps the configured scale, so 1.0 and 1.00
     * are unequal under equals but equal under compareTo.
     */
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

    public long getCarryDownAttItem() {
        return carryDownAttItem;
    }

    public void setCarryDownAttItem(long carryDownAttItem) {
        this.carryDownAttItem = carryDownAttItem;
    }

    /**
     * Boxed like the start and end flags, with the same null rule; the vest-day shift is
     * vestDayDelay in vestDayFloatUnit, and vestDay picks the day the result is adjusted to.
     */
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

    /**
     * Returns the stored reference, not a copy, so changes made through it are seen by this object
     * and by every other holder of it.
     */
    public QTDepartCarryDown getDepartCarryDown() {
        return departCarryDown;
    }

    public void setDepartCarryDown(QTDepartCarryDown departCarryDown) {
        this.departCarryDown = departCarryDown;
    }

    public long getSlmentAttItem() {
        return slmentAttItem;
    }

    public void setSlmentAttItem(long slmentAttItem) {
        this.slmentAttItem = slmentAttItem;
    }

    /**
     * offsetMethod, offsetSeq and remainProcesMode are raw strings rather than enums, so an
     * unknown code passes through unchanged and is never checked here.
     */
    public String getOffsetMethod() {
        return offsetMethod;
    }

    public void setOffsetMethod(String offsetMethod) {
        this.offsetMethod = offsetMethod;
    }

    public String getOffsetSeq() {
        return offsetSeq;
    }

    public void setOffsetSeq(String offsetSeq) {
        this.offsetSeq = offsetSeq;
    }

    public String getRemainProcesMode() {
        return remainProcesMode;
    }

    public void setRemainProcesMode(String remainProcesMode) {
        this.remainProcesMode = remainProcesMode;
    }

    public long getPayAttItem() {
        return payAttItem;
    }

    public void setPayAttItem(long payAttItem) {
        this.payAttItem = payAttItem;
    }

    /**
     * Null until set; like departCarryDown it is shared by reference, not copied.
     */
    public QTCrossCarryDown getQtCrossCarryDown() {
        return qtCrossCarryDown;
    }

    public void setQtCrossCarryDown(QTCrossCarryDown qtCrossCarryDown) {
        this.qtCrossCarryDown = qtCrossCarryDown;
    }
}
