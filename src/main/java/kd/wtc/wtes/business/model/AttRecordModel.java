/*
 * Mutable, serializable carrier for one attendance-item result. It holds the item and
 * accounting-item ids, the merged numeric value with its two-decimal and per-day forms, a string
 * form, and statistic labels. It also holds a date attribute and type, the calculation date, and
 * the lists of detail-record adjust and trim results. It has no logic beyond getters, setters and
 * toString, so whatever fills it decides which value fields are set.
 */
package kd.wtc.wtes.business.model;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import kd.wtc.wtes.business.model.attrecordadjust.AttRecordAdjustResult;
import kd.wtc.wtes.business.model.attrecordadjust.AttRecordTrimResult;
import kd.wtc.wtes.common.util.ILabel;
import kd.wtc.wtes.common.util.LabelSet;

/**
 * Java serialization writes every non-transient field, so the objects placed in labelSet and in
 * the two result lists must themselves be serializable.
 */
public class AttRecordModel implements Serializable {


    /**
     * Declared explicitly so the serialized form does not depend on a compiler-computed default
     * id.
     */
    private static final long serialVersionUID = 1L;
    /**
     * 核算项目id
     */
    private Long timeBuckId;

    /**
     * 原始项目
     */
    private Boolean originalItem;

    /**
     * 是否累计
     */
    private Boolean isAccumulation;

    /**
     * 考勤项目id
     */
    private Long attItemId;


    /**
     * 该考勤项目该核算项目所有合并过的数据
     */
    private BigDecimal value;

    /**
     * 累计时的排序好的每天的值
     */
    private BigDecimal attDailyValue;

    /**
     * 保留小数点后两位的值
     */
    private BigDecimal valueSecondDecimal;

    /**
     * 该考勤项目该核算项目所有合并过的字符串
     */
    private String valueString;


    /**
     * 统计参数1
     */
    private LabelSet<ILabel> labelSet;

    /**
     * Id counterpart of dateAttribute; the two are set independently, and nothing in this class
     * keeps them consistent.
     */
    private Long dateAttributeId;

    /**
     * 统计维度
     */
    private String dateAttribute;

    /**
     * 日期类型
     */
    private Long dateType;

    /**
     * 明细记录调整结果
     */
    private List<AttRecordAdjustResult> attRecordAdjustResultList;



    /**
     * 明细记录裁剪结果
     */
    private List<AttRecordTrimResult> attRecordTrimResultList;

    /**
     * 表头子行id
     */
    private Long attItemFid;


    /**
     * 考勤日期
     */
    private Date calDate;


    /**
     * Covers only the ids, value fields, date attribute and type. labelSet, the accumulation flag,
     * calDate, dateAttributeId, attItemFid and both result lists are left out, so log output will
     * not show them.
     */
    @Override
    public String toString() {
        return "AttRecordModel{" +
                "timeBuckId=" + timeBuckId +
                ", originalItem=" + originalItem +
                ", attItemId=" + attItemId +
                ", attDailyValue=" + attDailyValue +
                ", value=" + value +
                ", valueSecondDecimal=" + valueSecondDecimal +
                ", valueString='" + valueString + '\'' +
                ", dateAttribute='" + dateAttribute + '\'' +
                ", dateType=" + dateType +
                '}';
    }

    public String getDateAttribute() {
        return dateAttribute;
    }

    public void setDateAttribute(String dateAttribute) {
        this.dateAttribute = dateAttribute;
    }

    public Long getDateType() {
        return dateType;
    }

    public void setDateType(Long dateType) {
        this.dateType = dateType;
    }

    public Long getTimeBuckId() {
        return timeBuckId;
    }

    public void setTimeBuckId(Long timeBuckId) {
        this.timeBuckId = timeBuckId;
    }

    public Boolean getOriginalItem() {
        return originalItem;
    }

    public void setOriginalItem(Boolean originalItem) {
        this.originalItem = originalItem;
    }

    /**
     * Named without the is prefix, so bean tools see the property as accumulation while the field
     * is isAccumulation.
     */
    public Boolean getAccumulation() {
        return isAccumulation;
    }

    public void setAccumulation(Boolean accumulation) {
        isAccumulation = accumulation;
    }

    public BigDecimal getAttDailyValue() {
        return attDailyValue;
    }

    public void setAttDailyValue(BigDecimal attDailyValue) {
        this.attDailyValue = attDailyValue;
    }


    public Long getAttItemId() {
        return attItemId;
    }

    public void setAttItemId(Long attItemId) {
        this.attItemId = attItemId;
    }

    public BigDecimal getValue() {
        return value;
    }

    public void setValue(BigDecimal value) {
        this.value = value;
    }

    public BigDecimal getValueSecondDecimal() {
        return valueSecondDecimal;
    }

    public void setValueSecondDecimal(BigDecimal valueSecondDecimal) {
        this.valueSecondDecimal = valueSecondDecimal;
    }

    public String getValueString() {
        return valueString;
    }

    public void setValueString(String valueString) {
        this.valueString = valueString;
    }

    public LabelSet<ILabel> getLabelSet() {
        return labelSet;
    }

    public void setLabelSet(LabelSet<ILabel> labelSet) {
        this.labelSet = labelSet;
    }


    public List<AttRecordAdjustResult> getAttRecordAdjustResultList() {
        return attRecordAdjustResultList;
    }

    /**
     * Stores the caller's list reference as is; no copy is made, so later changes by the caller
     * show through here. The other list and label setters behave the same way.
     */
    public void setAttRecordAdjustResultList(List<AttRecordAdjustResult> attRecordAdjustResultList) {
        this.attRecordAdjustResultList = attRecordAdjustResultList;
    }

    /**
     * Takes and returns primitive long while the field is a boxed Long; the setter autoboxes the
     * value.
     */
    public long getAttItemFid() {
        return attItemFid == null ? 0L : attItemFid;
    }

    public void setAttItemFid(long attItemFid) {
        this.attItemFid = attItemFid;
    }

    public Date getCalDate() {
        return calDate;
    }

    public void setCalDate(Date calDate) {
        this.calDate = calDate;
    }

    public Long getDateAttributeId() {
        return dateAttributeId;
    }

    public void setDateAttributeId(Long dateAttributeId) {
        this.dateAttributeId = dateAttributeId;
    }

    public List<AttRecordTrimResult> getAttRecordTrimResultList() {
        return attRecordTrimResultList;
    }

    public void setAttRecordTrimResultList(List<AttRecordTrimResult> attRecordTrimResultList) {
        this.attRecordTrimResultList = attRecordTrimResultList;
    }

}
