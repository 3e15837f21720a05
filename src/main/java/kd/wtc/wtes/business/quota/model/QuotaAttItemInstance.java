/*
 * Describes one quota attendance item value: the attendance item spec, the amount, its unit,
 * category, source and status, and the dates that bound its generation, its use and any change
 * window, plus vacation type, period and attendance file references. Two constructors build it;
 * both require a spec and a value and both start the status at EFFECT, and the longer one also
 * takes the date bounds. End dates pass through WTCDateUtils.getZeroDate both in the long
 * constructor and in their setters, and setting a non-null change end date marks the item as
 * crossing. Most fields stay mutable through setters, and clone gives a shallow copy.
 */
package kd.wtc.wtes.business.quota.model;

import java.io.Serializable;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.Date;

import kd.wtc.wtbs.common.enums.AttitemUnitEnum;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtes.business.model.AttItemSpec;
import kd.wtc.wtes.business.model.attitem.DataType;
import kd.wtc.wtes.common.lang.TypeCloneable;
import kd.wtc.wtes.common.lang.WtesException;
import kd.wtc.wtes.common.util.Assert;

public class QuotaAttItemInstance implements Serializable, TypeCloneable<QuotaAttItemInstance> {

    /**
     * Fixed so that Java serialization does not derive a version from the class shape; changing it
     * makes earlier serialized instances fail to deserialize.
     */
    private static final long serialVersionUID = 2235960175878645976L;

    /**
     * 额度详情ID
     */
    private Long qtDetailId;

    /**
     * 考勤项目
     */
    private AttItemSpec attItemSpec;

    /**
     * 额度
     */
    private BigDecimal itemValue;

    /**
     * Unit of itemValue; unlike attItemSpec and itemValue it is not null-checked, so it may be
     * null.
     */
    private AttitemUnitEnum until;

    /**
     * 值是否已经处理过
     */
    private Boolean handleFlag;

    /**
     * 生效变化日期
     */
    private Date changeSatrt;
    /**
     * 取消变化日期
     */
    private Date changeEnd;

    /**
     * 类别
     */
    private QuotaAttItemType quotaAttItemType;

    /**
     * 产生日期
     */
    private Date genStartDate;

    /**
     * 产生截止日期
     */
    private Date genEndDate;

    /**
     * 使用日期
     */
    private Date useStartDate;

    /**
     * 使用截止日期
     */
    private Date useEndDate;

    /**
     * 额度项状态
     */
    private QuotaAttItemStatus status;

    /**
     * 来源
     */
    private QuotaDetailType source;

    /**
     * 假期类型ID
     */
    private Long qttypeId;
    /**
     * 假期有效周期ID
     */
    private Long periodcircleId;
    /**
     * 假期有效周期数值
     */
    private Integer periodNum;
    /**
     * 假期有效周期归属
     */
    private String periodAttribtion;

    /**
     * 描述信息
     */
    private String desc;

    /**
     * 归属日
     */
    private Date vestDay;

    /**
     * 是否跨限额变化点 默认false
     */
    private boolean cross = false;

    /**
     * 工龄计算类型
     */
    private String vestType;

    /**
     * 上次结束日
     */
    private LocalDate orgEndDay;

    /**
     * 考勤档案BOID
     */
    private Long attFileBoId;

    /**
     * 考勤档案VID
     */
    private Long attFileVId;

    /**
     * Short form without dates: every date stays null, cross stays false and status starts at
     * EFFECT. attItemSpec and itemValue are checked with Assert.nonNull before assignment;
     * qtDetailId and the other arguments may be null.
     */
    public QuotaAttItemInstance(Long qtDetailId, AttItemSpec attItemSpec, BigDecimal itemValue, AttitemUnitEnum until,
                                QuotaAttItemType quotaAttItemType, QuotaDetailType source, Long qttypeId, Long periodcircleId, Integer periodNum, String periodAttribtion) {
        this.qtDetailId = qtDetailId;
        Assert.nonNull(attItemSpec, "attItemSpec");
        Assert.nonNull(itemValue, "itemValue");
        this.attItemSpec = attItemSpec;
        this.itemValue = itemValue;
        this.until = until;
        this.quotaAttItemType = quotaAttItemType;
        this.source = source;
        this.periodNum = periodNum;
        this.qttypeId = qttypeId;
        this.periodcircleId = periodcircleId;
        this.periodAttribtion = periodAttribtion;
        // Every new item starts in force; its status changes only through setStatus.
        this.status = QuotaAttItemStatus.EFFECT;
    }

    /**
     * Full form. genEndDate and useEndDate are normalised with WTCDateUtils.getZeroDate only when
     * non-null, while genStartDate and useStartDate are stored as given. A non-null changeEnd sets
     * cross to true; changeSatrt alone does not.
     */
    public QuotaAttItemInstance(Long qtDetailId, AttItemSpec attItemSpec, BigDecimal itemValue, AttitemUnitEnum until,
                                QuotaAttItemType quotaAttItemType, QuotaDetailType source, Long qttypeId, Long periodcircleId, Integer periodNum, String periodAttribtion,
                                Date genStartDate, Date genEndDate, Date useStartDate, Date useEndDate, Date changeSatrt, Date changeEnd) {
        this.qtDetailId = qtDetailId;
        Assert.nonNull(attItemSpec, "attItemSpec");
        Assert.nonNull(itemValue, "itemValue");
        this.attItemSpec = attItemSpec;
        this.itemValue = itemValue;
        this.until = until;
        this.quotaAttItemType = quotaAttItemType;
        this.source = source;
        this.periodNum = periodNum;
        this.qttypeId = qttypeId;
        this.periodcircleId = periodcircleId;
        this.periodAttribtion = periodAttribtion;
        this.genStartDate = genStartDate;
        if (genEndDate != null) {
            this.genEndDate = WTCDateUtils.getZeroDate(genEndDate);
        }
        this.useStartDate = useStartDate;
        if (useEndDate != null) {
            this.useEndDate = WTCDateUtils.getZeroDate(useEndDate);
        }
        this.status = QuotaAttItemStatus.EFFECT;
        this.changeSatrt = changeSatrt;
        this.changeEnd = changeEnd;
        if (changeEnd != null) {
            this.cross = true;
        }
    }

    /**
     * True only when the spec's data type is DataType.TIMES; this method and isDurationData are
     * both false for any other data type.
     */
    public boolean isTimesData() {
        return this.attItemSpec.getDataType() == DataType.TIMES;
    }

    public boolean isDurationData() {
        return this.attItemSpec.getDataType() == DataType.DURATION;
    }

    public AttItemSpec getAttItemSpec() {
        return attItemSpec;
    }

    public BigDecimal getItemValue() {
        return itemValue;
    }

    /**
     * Replaces the amount without the constructor's null check, so a null can be stored here.
     */
    public void setItemValue(BigDecimal itemValue) {
        this.itemValue = itemValue;
    }

    public QuotaAttItemType getQuotaAttItemType() {
        return quotaAttItemType;
    }

    public void setQuotaAttItemType(QuotaAttItemType quotaAttItemType) {
        this.quotaAttItemType = quotaAttItemType;
    }

    public Date getGenStartDate() {
        return genStartDate;
    }

    public void setGenStartDate(Date genStartDate) {
        this.genStartDate = genStartDate;
    }

    public Date getGenEndDate() {
        return genEndDate;
    }

    /**
     * Stores the value through WTCDateUtils.getZeroDate, matching the form the long constructor
     * gives a non-null end date.
     */
    public void setGenEndDate(Date genEndDate) {
        this.genEndDate = WTCDateUtils.getZeroDate(genEndDate);
    }

    public Date getUseStartDate() {
        return useStartDate;
    }

    public void setUseStartDate(Date useStartDate) {
        this.useStartDate = useStartDate;
    }

    public Date getUseEndDate() {
        return useEndDate;
    }

    /**
     * Same normalisation as setGenEndDate and the long constructor.
     */
    public void setUseEndDate(Date useEndDate) {
        this.useEndDate = WTCDateUtils.getZeroDate(useEndDate);
    }

    public Long getQtDetailId() {
        return qtDetailId;
    }

    public void setQtDetailId(Long qtDetailId) {
        this.qtDetailId = qtDetailId;
    }

    public QuotaAttItemStatus getStatus() {
        return status;
    }

    public void setStatus(QuotaAttItemStatus status) {
        this.status = status;
    }

    public AttitemUnitEnum getUntil() {
        return until;
    }

    /**
     * Boxed Boolean that stays null until setHandleFlag is called, so callers testing it must
     * allow for null as well as true and false.
     */
    public Boolean getHandleFlag() {
        return handleFlag;
    }

    public void setHandleFlag(Boolean handleFlag) {
        this.handleFlag = handleFlag;
    }

    public Date getChangeSatrt() {
        return changeSatrt;
    }

    public void setChangeSatrt(Date changeSatrt) {
        this.changeSatrt = changeSatrt;
    }

    public Date getChangeEnd() {
        return changeEnd;
    }

    /**
     * cross is only ever set to true, here and in the long constructor. Passing null clears
     * changeEnd but leaves cross as it was, so once true it stays true for this instance.
     */
    public void setChangeEnd(Date changeEnd) {
        this.changeEnd = changeEnd;

        if (changeEnd != null) {
            this.cross = true;
        }
    }

    public QuotaDetailType getSource() {
        return source;
    }

    public void setSource(QuotaDetailType source) {
        this.source = source;
    }

    public Long getQttypeId() {
        return qttypeId;
    }

    public void setQttypeId(Long qttypeId) {
        this.qttypeId = qttypeId;
    }

    public Long getPeriodcircleId() {
        return periodcircleId;
    }

    public void setPeriodcircleId(Long periodcircleId) {
        this.periodcircleId = periodcircleId;
    }

    public Integer getPeriodNum() {
        return periodNum;
    }

    public void setPeriodNum(Integer periodNum) {
        this.periodNum = periodNum;
    }

    public String getPeriodAttribtion() {
        return periodAttribtion;
    }

    public void setPeriodAttribtion(String periodAttribtion) {
        this.periodAttribtion = periodAttribtion;
    }

    /**
     * Skips the constructor's non-null check; isTimesData and isDurationData read this spec, so a
     * null here makes them throw NullPointerException.
     */
    public void setAttItemSpec(AttItemSpec attItemSpec) {
        this.attItemSpec = attItemSpec;
    }

    public void setUntil(AttitemUnitEnum until) {
        this.until = until;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public Date getVestDay() {
        return vestDay;
    }

    public void setVestDay(Date vestDay) {
        this.vestDay = vestDay;
    }

    /**
     * True once a non-null change end date has been set, either by the constructor or by
     * setChangeEnd; no setter resets it.
     */
    public boolean isCross() {
        return cross;
    }

    public String getVestType() {
        return vestType;
    }

    public void setVestType(String vestType) {
        this.vestType = vestType;
    }

    public LocalDate getOrgEndDay() {
        return orgEndDay;
    }

    public void setOrgEndDay(LocalDate orgEndDay) {
        this.orgEndDay = orgEndDay;
    }

    public Long getAttFileBoId() {
        return attFileBoId;
    }

    public void setAttFileBoId(Long attFileBoId) {
        this.attFileBoId = attFileBoId;
    }

    public Long getAttFileVId() {
        return attFileVId;
    }

    public void setAttFileVId(Long attFileVId) {
        this.attFileVId = attFileVId;
    }

    /**
     * Object.clone copies fields one by one, so the copy shares the same Date, BigDecimal,
     * AttItemSpec and LocalDate objects. Reassigning a field on the copy leaves the original
     * alone. A CloneNotSupportedException is rethrown wrapped in WtesException.
     */
    @Override
    public QuotaAttItemInstance clone() {
        try {
            return (QuotaAttItemInstance) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new WtesException(e);
        }
    }

    /**
     * Prints every field, showing null ones as null, and quotes the String fields
     * periodAttribtion, desc and vestType.
     */
    @Override
    public String toString() {
        return "QuotaAttItemInstance{" +
                "qtDetailId=" + qtDetailId +
                ", attItemSpec=" + attItemSpec +
                ", itemValue=" + itemValue +
                ", until=" + until +
                ", handleFlag=" + handleFlag +
                ", changeSatrt=" + changeSatrt +
                ", changeEnd=" + changeEnd +
                ", quotaAttItemType=" + quotaAttItemType +
                ", genStartDate=" + genStartDate +
                ", genEndDate=" + genEndDate +
                ", useStartDate=" + useStartDate +
                ", useEndDate=" + useEndDate +
                ", status=" + status +
                ", source=" + source +
                ", qttypeId=" + qttypeId +
                ", periodcircleId=" + periodcircleId +
                ", periodNum=" + periodNum +
                ", periodAttribtion='" + periodAttribtion + '\'' +
                ", desc='" + desc + '\'' +
                ", vestDay=" + vestDay +
                ", cross=" + cross +
                ", vestType='" + vestType + '\'' +
                ", orgEndDay=" + orgEndDay +
                ", attFileBoId=" + attFileBoId +
                ", attFileVId=" + attFileVId +
                '}';
    }
}
