/*
 * Represents one computed attendance item result: the AttItemSpec it belongs to, its value, the
 * per-day part and a seconds amount, plus optional adjust and trim results. Each constructor fills
 * a different subset of fields and asserts a different set of non-null arguments, so which getters
 * may return null depends on the constructor used. The spec, value, day and seconds are final once
 * built, while handleFlag, the adjust result list and the extra labels can still change later.
 * isTimesData and isDurationData classify the instance by the spec's DataType.
 */
package kd.wtc.wtes.business.model;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

import kd.wtc.wtes.business.model.attitem.DataType;
import kd.wtc.wtes.business.model.attrecordadjust.AttRecordAdjustResult;
import kd.wtc.wtes.business.model.attrecordadjust.AttRecordTrimResult;
import kd.wtc.wtes.common.lang.NotNull;
import kd.wtc.wtes.common.lang.Nullable;
import kd.wtc.wtes.common.util.Assert;
import kd.wtc.wtes.common.util.ILabel;
import kd.wtc.wtes.common.util.LabelSet;

/**
 * 考勤项目，值对象
 *
 */
public class AttItemInstance implements Serializable {

    private static final long serialVersionUID = 2235960175878645975L;
    /**
     * 考勤项目
     */
    private final AttItemSpec attItemSpec;

    /**
     * 考勤项目值（类型可能不同）
     */
    private final BigDecimal itemValue;

    /**
     * 天维度（去掉日历累计部分）
     */
    private final BigDecimal day;

    /**
     * 累计值
     */
    private BigDecimal accmtItemValue;

    /**
     * 秒数值
     */
    @Deprecated
    private final int seconds;

    /**
     * 考勤项目最小单位秒的浮点值
     */
    private final BigDecimal secondDecimal;

    /**
     * 处理标记
     */
    private Boolean handleFlag;

    /**
     * 考勤记录平移结果
     */
    private AttRecordAdjustResult attRecordAdjustResult;

    /**
     * 考勤记录平移结果集合
     */
    private List<AttRecordAdjustResult> attRecordAdjustResultList;

    /**
     * 考勤记录剪裁结果
     */
    private AttRecordTrimResult attRecordTrimResult;

    /**
     * 考勤记录剪裁结果集合
     */
    private List<AttRecordTrimResult> attRecordTrimResultList;

    /**
     * 考勤记录平移后剪裁结果集合
     */
    private List<AttRecordTrimResult> attRecordMoveTrimResultList;

    /**
     * 标签集合
     */
    private final LabelSet<ILabel> extraLabels = new LabelSet<>();

    /**
     * Value-only form: both arguments must be non-null (Assert.nonNull), day stays null and both
     * seconds fields are zero, so getSecondDecimal returns BigDecimal.ZERO rather than null.
     */
    public AttItemInstance(AttItemSpec attItemSpec, BigDecimal itemValue) {
        Assert.nonNull(attItemSpec, "attItemSpec");
        Assert.nonNull(itemValue, "itemValue");
        this.attItemSpec = attItemSpec;
        this.itemValue = itemValue;
        //天为空，秒数值为零
        this.day = null;
        this.seconds = 0;
        this.secondDecimal = BigDecimal.ZERO;
    }


    /**
     * 考勤项目
     *
     * @param attItemSpec 考勤项目规范
     * @param itemValue   考勤项目值
     * @param day         天值，考勤项目值减去累计之后剩余的部分
     * @param seconds     秒数值
     */
    public AttItemInstance(AttItemSpec attItemSpec, BigDecimal itemValue, BigDecimal day, BigDecimal seconds, AttRecordAdjustResult attRecordAdjustResult) {
        // itemValue is not checked and may be null; seconds must be non-null because intValue() is
        // called on it below.
        Assert.nonNull(attItemSpec, "attItemSpec");
        Assert.nonNull(day, "day");
        this.attItemSpec = attItemSpec;
        this.itemValue = itemValue;
        this.day = day;
        this.secondDecimal = seconds;
        // intValue drops the fraction, so a seconds of 90.7 gives getSeconds() 90 while
        // getSecondDecimal() keeps 90.7; a value beyond the int range wraps instead of failing.
        this.seconds = seconds.intValue();
        //记录平移
        this.attRecordAdjustResult = attRecordAdjustResult;
    }


    /**
     * 考勤项目构造方法
     *
     * @param attItemSpec 考勤项目
     * @param day         考勤项目分天值
     * @param seconds     考勤项目秒数值（不考虑累计部分）
     */
    public AttItemInstance(AttItemSpec attItemSpec, BigDecimal day, BigDecimal seconds) {
        // Per-day form with no item value, so getItemValue returns null for instances built here;
        // seconds must be non-null for the same intValue reason.
        Assert.nonNull(attItemSpec, "attItemSpec");
        Assert.nonNull(day, "day");
        this.attItemSpec = attItemSpec;
        this.itemValue = null;
        this.day = day;
        this.seconds = seconds.intValue();
        this.secondDecimal = seconds;
    }

    /**
     * 考勤项目
     *
     * @param attItemSpec                考勤项目规范
     * @param itemValue                  考勤项目值
     * @param day                        天值，考勤项目值减去累计之后剩余的部分
     * @param seconds                    秒数值
     * @param attRecordMoveTrimResultList 记录平移的剪裁结果集合
     */
    public AttItemInstance(AttItemSpec attItemSpec, BigDecimal itemValue, BigDecimal day, BigDecimal seconds, List<AttRecordTrimResult> attRecordMoveTrimResultList
            , AttRecordTrimResult attRecordTrimResult, List<AttRecordTrimResult> attRecordTrimResultList) {
        // Only the spec is asserted; itemValue, day and seconds may all be null here.
        Assert.nonNull(attItemSpec, "attItemSpec");
        this.attItemSpec = attItemSpec;
        this.itemValue = itemValue;
        this.day = day;
        // A null seconds becomes 0 for getSeconds but stays null in secondDecimal, so
        // getSecondDecimal can return null only for instances built by this constructor.
        this.seconds = seconds == null? 0 : seconds.intValue();
        this.secondDecimal = seconds;
        //剪裁结果
        this.attRecordMoveTrimResultList = attRecordMoveTrimResultList;
        this.attRecordTrimResult = attRecordTrimResult;
        this.attRecordTrimResultList = attRecordTrimResultList;
    }

    /**
     * Enum identity comparison; a DataType that is neither TIMES nor DURATION makes both this and
     * isDurationData return false.
     */
    public boolean isTimesData() {
        return attItemSpec.getDataType() == DataType.TIMES;
    }

    public boolean isDurationData() {
        return attItemSpec.getDataType() == DataType.DURATION;
    }

    @NotNull
    public AttItemSpec getAttItemSpec() {
        return attItemSpec;
    }

    @Nullable
    public BigDecimal getItemValue() {
        return itemValue;
    }

    @Nullable
    public BigDecimal getDay() {
        return day;
    }

    public int getSeconds() {
        return seconds;
    }

    /**
     * 考勤项目最小单位秒的浮点值
     */
    public BigDecimal getSecondDecimal() {
        return secondDecimal;
    }

    /**
     * Delegates to the spec, so instances sharing one AttItemSpec report the same id.
     */
    public long getSpecId() {
        return attItemSpec.getId();
    }

    /**
     * Returns the live LabelSet created with this instance, so labels added through it change this
     * instance.
     */
    public LabelSet<ILabel> getExtraLabels() {
        return extraLabels;
    }

    public AttRecordAdjustResult getAttRecordAdjustResult() {
        return attRecordAdjustResult;
    }

    public List<AttRecordAdjustResult> getAttRecordAdjustResultList() {
        return attRecordAdjustResultList;
    }

    public AttRecordTrimResult getAttRecordTrimResult() {
        return attRecordTrimResult;
    }

    /**
     * No constructor fills attRecordAdjustResultList, so it is null until this setter runs.
     */
    public void setAttRecordAdjustResultList(List<AttRecordAdjustResult> attRecordAdjustResultList) {
        this.attRecordAdjustResultList = attRecordAdjustResultList;
    }

    public List<AttRecordTrimResult> getAttRecordTrimResultList() {
        return attRecordTrimResultList;
    }

    public Boolean getHandleFlag() {
        return handleFlag;
    }

    /**
     * Boolean, so three states; it is null until set here.
     */
    public void setHandleFlag(Boolean handleFlag) {
        this.handleFlag = handleFlag;
    }

    public List<AttRecordTrimResult> getAttRecordMoveTrimResultList() {
        return attRecordMoveTrimResultList;
    }

    @Override
    public String toString() {
        // Leaves out seconds and all adjust and trim results.
        return "AttItemInstance{" +
                "attItemSpec=" + attItemSpec +
                ", attItemSpec.getId()=" + (attItemSpec !=null? attItemSpec.getId():null) +
                ", itemValue=" + itemValue +
                ", day=" + day +
                ", handleFlag=" + handleFlag +
                ", secondDecimal=" + secondDecimal +
                '}';
    }
}
