/*
 * Holds the value of one attendance item for one person and attendance file within one
 * accumulation period, together with the period's business and actual dates, its period number and
 * its cycle setting. Values come as a recorded value and a new value, and getDiffValue subtracts
 * the two. Every BigDecimal getter reads null as zero, while the id, date and number getters
 * return null when unset. The class is Serializable and Cloneable, and clone copies the fields
 * shallowly.
 */
package kd.wtc.wtes.business.model.accmt;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

/**
 * @Description 累计要素
 */
public class AccumulationEle implements Serializable, Cloneable{

    /**
     * This is a fixed serialization id, so fields can be added without breaking instances that
     * were serialized earlier.
     */
    private static final long serialVersionUID = 1816811604796310722L;

    //累计主键id
    private Long id;

    //累计周期id
    private Long accmtPeriodId;

    //人员id
    private Long personId;

    //档案业务主键id及档案id
    private Long attFileBoId, attFileId;

    //考勤项目id
    private Long attItemId;
    //考勤项目名称
    private String attItemName;
    //考勤项目编码
    private String attItemNumber;
    //档案编号
    private String attFileNumber;

    //归属日期
    private Date ownDate;

    /**
     * Defaults to false, and only setNew changes it.
     */
    private boolean isNew = false;

    //累计周期单位
    private String accmtCycUnit;

    //累计业务日期范围, 也就是累计要素所属的开始与结束日期
    private Date accmtStartDate;
    /**
     * The actual start and end dates are stored apart from the business range above, and nothing
     * in this class derives one pair from the other.
     */
    private Date accmtActStartDate;
    private Date accmtEndDate;
    private Date accmtActEndDate;

    //记录值
    private BigDecimal recordValue;

    //新值
    private BigDecimal newValue;

    //当前累计差异值
    private BigDecimal accmulatDiffValue;

    //周期内累计值
    private BigDecimal recordSumValue;

    //周期累计的值
    private BigDecimal periodValue;

    //累计周期设置id
    private Long cysSetId;

    //周期编号, 比如周累计是第几周
    private Integer periodNum;

    //累计维度, 如 A(档案)
    private String accmtDimension;


    public String getAttItemName() {
        return attItemName;
    }

    public void setAttItemName(String attItemName) {
        this.attItemName = attItemName;
    }

    public String getAttItemNumber() {
        return attItemNumber;
    }

    public void setAttItemNumber(String attItemNumber) {
        this.attItemNumber = attItemNumber;
    }

    public String getAttFileNumber() {
        return attFileNumber;
    }

    public void setAttFileNumber(String attFileNumber) {
        this.attFileNumber = attFileNumber;
    }

    public String getAccmtCycUnit() {
        return accmtCycUnit;
    }

    public void setAccmtCycUnit(String accmtCycUnit) {
        this.accmtCycUnit = accmtCycUnit;
    }

    public Date getAccmtStartDate() {
        return accmtStartDate;
    }

    public void setAccmtStartDate(Date accmtStartDate) {
        this.accmtStartDate = accmtStartDate;
    }

    public Date getAccmtActStartDate() {
        return accmtActStartDate;
    }

    public void setAccmtActStartDate(Date accmtActStartDate) {
        this.accmtActStartDate = accmtActStartDate;
    }

    public Date getAccmtEndDate() {
        return accmtEndDate;
    }

    public void setAccmtEndDate(Date accmtEndDate) {
        this.accmtEndDate = accmtEndDate;
    }

    public BigDecimal getRecordValue() {
        // 无值时按0处理
        if (null == recordValue){
            return BigDecimal.ZERO;
        }
        // BigDecimal is immutable, so returning the stored reference does not let callers change
        // this field.
        return recordValue;
    }

    public void setRecordValue(BigDecimal recordValue) {
        this.recordValue = recordValue;
    }

    public BigDecimal getRecordSumValue() {
        // Uses the same null-as-zero rule as recordValue, so sums can be added without null
        // checks.
        if (null == recordSumValue) {
            return BigDecimal.ZERO;
        }
        return recordSumValue;
    }

    public void setRecordSumValue(BigDecimal recordSumValue) {
        this.recordSumValue = recordSumValue;
    }

    public BigDecimal getPeriodValue() {
        // 无值时按0处理
        if (null == periodValue){
            return BigDecimal.ZERO;
        }
        return periodValue;
    }

    public void setPeriodValue(BigDecimal periodValue) {
        this.periodValue = periodValue;
    }

    public Date getOwnDate() {
        return ownDate;
    }

    public void setOwnDate(Date ownDate) {
        this.ownDate = ownDate;
    }

    public Long getPersonId() {
        return personId;
    }

    public void setPersonId(Long personId) {
        this.personId = personId;
    }

    public Long getAttFileBoId() {
        return attFileBoId;
    }

    public void setAttFileBoId(Long attFileBoId) {
        this.attFileBoId = attFileBoId;
    }

    public Long getAttFileId() {
        return attFileId;
    }

    public void setAttFileId(Long attFileId) {
        this.attFileId = attFileId;
    }

    public Long getAttItemId() {
        return attItemId;
    }

    public void setAttItemId(Long attItemId) {
        this.attItemId = attItemId;
    }

    public Long getCysSetId() {
        return cysSetId;
    }

    public void setCysSetId(Long cysSetId) {
        this.cysSetId = cysSetId;
    }

    /**
     * Unlike the BigDecimal getters, this getter returns null when periodNum is unset, so unboxing
     * it into an int would throw.
     */
    public Integer getPeriodNum() {
        return periodNum;
    }

    public void setPeriodNum(Integer periodNum) {
        this.periodNum = periodNum;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getAccmtPeriodId() {
        return accmtPeriodId;
    }

    public void setAccmtPeriodId(Long accmtPeriodId) {
        this.accmtPeriodId = accmtPeriodId;
    }

    public Date getAccmtActEndDate() {
        return accmtActEndDate;
    }

    public void setAccmtActEndDate(Date accmtActEndDate) {
        this.accmtActEndDate = accmtActEndDate;
    }

    public String getAccmtDimension() {
        return accmtDimension;
    }

    public void setAccmtDimension(String accmtDimension) {
        this.accmtDimension = accmtDimension;
    }

    public BigDecimal getNewValue() {
        // Reading does not fill the field, so newValue stays null after this call, unlike
        // getDiffValue, which writes zero into it.
        if (null == newValue) {
            return BigDecimal.ZERO;
        }
        return newValue;
    }

    public void setNewValue(BigDecimal newValue) {
        this.newValue = newValue;
    }

    /**
     * 新值与记录值之差, 空值先置为0
     */
    public BigDecimal getDiffValue() {
        // Unlike the getters, this method writes zero into the fields themselves, so toString
        // shows 0 instead of null after the first call. For example, newValue 8 and recordValue
        // null give 8 - 0 = 8, and recordValue becomes 0.
        if (newValue == null) {
            newValue = BigDecimal.ZERO;
        }
        if (recordValue == null) {
            recordValue = BigDecimal.ZERO;
        }
        // A negative result means the new value is below the recorded one; for example, 3 - 5
        // gives -2.
        return newValue.subtract(recordValue);
    }

    public boolean isNew() {
        return isNew;
    }

    public void setNew(boolean aNew) {
        isNew = aNew;
    }

    @Override
    protected AccumulationEle clone() throws CloneNotSupportedException {
        return (AccumulationEle) super.clone();
    }

    /**
     * This value is set from outside and is not computed from getDiffValue, and a null value reads
     * as zero.
     */
    public BigDecimal getAccmulatDiffValue() {
        if (null == accmulatDiffValue) {
            return BigDecimal.ZERO;
        }
        return accmulatDiffValue;
    }

    public void setAccmulatDiffValue(BigDecimal accmulatValue) {
        this.accmulatDiffValue = accmulatValue;
    }

    @Override
    public String toString() {
        // Prints the raw fields, so unset numbers show as null here even though their getters
        // return zero.
        return "AccumulationEle{" +
                "id=" + id +
                ", accmtPeriodId=" + accmtPeriodId +
                ", personId=" + personId +
                ", attFileBoId=" + attFileBoId +
                ", attFileId=" + attFileId +
                ", attItemId=" + attItemId +
                ", attItemName='" + attItemName + '\'' +
                ", attItemNumber='" + attItemNumber + '\'' +
                ", attFileNumber='" + attFileNumber + '\'' +
                ", ownDate=" + ownDate +
                ", isNew=" + isNew +
                ", accmtCycUnit='" + accmtCycUnit + '\'' +
                ", accmtStartDate=" + accmtStartDate +
                ", accmtActStartDate=" + accmtActStartDate +
                ", accmtEndDate=" + accmtEndDate +
                ", accmtActEndDate=" + accmtActEndDate +
                ", recordValue=" + recordValue +
                ", newValue=" + newValue +
                ", accmulatDiffValue=" + accmulatDiffValue +
                ", recordSumValue=" + recordSumValue +
                ", periodValue=" + periodValue +
                ", cysSetId=" + cysSetId +
                ", periodNum=" + periodNum +
                ", accmtDimension='" + accmtDimension + '\'' +
                '}';
    }
}
