/*
 * Carries one quota attendance record as a plain serializable bean. It holds the quota type and
 * period, the generation, use and cross date windows, and the attendance item value in BigDecimal
 * and String form. It also holds a second higher-precision value, expiry data and the employee's
 * assignment dimensions. Each field has its own getter and setter with no checks or conversions,
 * so every field starts null. Any relation between fields, such as a start date before its end or
 * the two value forms agreeing, is left to the code that fills the record.
 */
package kd.wtc.wtes.business.quota.model;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

public class QuotaAttRecordModel implements Serializable {
    /**
     * Fixed at 1 so that streams written earlier still deserialize after compatible field changes;
     * changing the number makes such streams fail to load with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;
    //假期类型
    private Long timeBuckId;
    private Long qtTypeId;
    private Long periodCircleId;
    private Integer periodNum;
    private String source;
    private Long boId;
    /**
     * 修改类型；更新/调整
     */
    private String type;
    private Date genStartDate;
    private Date genEndDate;
    private Date useStartDate;
    private Date useEndDate;
    /**
     * Kept alongside attitemValueStr; each setter writes its own field, so nothing in this class
     * keeps the numeric and text forms equal.
     */
    private BigDecimal attitemValue;
    private String attitemValueStr;
    /**
     * Stored as a String rather than a Date, and this class never parses or validates its format.
     */
    private String assignDate;
    private Date crossStartDate;
    private Date crossEndDate;
    private Long attitemVid;
    private Long sourceAttitemId;
    /**
     * Same java.math.BigDecimal type as attitemValue, written with the full name; value and
     * valueSecondDecimal are set separately and no rounding links them.
     */
    private java.math.BigDecimal value;
    //高精度的值
    private BigDecimal valueSecondDecimal;
    //剩余到期时间
    private Date vestDay;
    private String vestType;
    // 考勤档案vid
    private Long attFileVid;
    //员工
    private Long employeeId;
    //职位
    private Long positionVid;
    //职务
    private Long jobVid;
    //用工单位
    private Long companyVid;
    //归属管理组织vid
    private Long affiliateAdminOrgVid;
    //任职vid
    private Long assignment;
    //任职rel
    private Long empposorgrel;
    //主次任职
    private Boolean isprimary;
    private Long departmentVid;

    /**
     * Concatenates the text on each call and leaves out timeBuckId, attitemValueStr, vestType and
     * all employee and organisation fields, so two records that differ only in those print the
     * same. boId and type are wrapped in single quotes, other values print bare, and null fields
     * print as null.
     */
    @Override
    public String toString() {
        return "QuotaAttRecordModel{" +
                ", qtTypeId=" + qtTypeId +
                ", periodCircleId=" + periodCircleId +
                ", periodNum=" + periodNum +
                ", source=" + source +
                ", boId='" + boId + '\'' +
                ", type='" + type + '\'' +
                ", genDtartDate=" + genStartDate +
                ", genEndDate=" + genEndDate +
                ", useStartDate=" + useStartDate +
                ", useEndDate=" + useEndDate +
                ", attitemValue=" + attitemValue +
                ", assignDate=" + assignDate +
                ", crossStartDate=" + crossStartDate +
                ", crossEndDate=" + crossEndDate +
                ", attitemVid=" + attitemVid +
                ", sourceAttitemId=" + sourceAttitemId +
                ", value=" + value +
                ", valueSecondDecimal=" + valueSecondDecimal +
                ", vestDay=" + vestDay +
                '}';
    }

    public Long getQtTypeId() {
        return qtTypeId;
    }

    public void setQtTypeId(Long qtTypeId) {
        this.qtTypeId = qtTypeId;
    }

    public Long getPeriodCircleId() {
        return periodCircleId;
    }

    public void setPeriodCircleId(Long periodCircleId) {
        this.periodCircleId = periodCircleId;
    }

    public Integer getPeriodNum() {
        return periodNum;
    }

    public void setPeriodNum(Integer periodNum) {
        this.periodNum = periodNum;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public Long getBoId() {
        return boId;
    }

    public void setBoId(Long boId) {
        this.boId = boId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public java.util.Date getGenStartDate() {
        return this.genStartDate;}
    /**
     * These Date accessors store and return the caller's own Date object, so changing that object
     * later also changes this record and any other holder of it.
     */
    public void setGenStartDate(java.util.Date genStartDate) {
        this.genStartDate = genStartDate;}
    public java.util.Date getGenEndDate() {
        return this.genEndDate;}
    public void setGenEndDate(java.util.Date genEndDate) {
        this.genEndDate = genEndDate;}
    public java.util.Date getUseStartDate() {
        return this.useStartDate;}
    public void setUseStartDate(java.util.Date useStartDate) {
        this.useStartDate = useStartDate;}

    public java.util.Date getUseEndDate() {
        return this.useEndDate;}
    public void setUseEndDate(java.util.Date useEndDate) {
        this.useEndDate = useEndDate;}

    public BigDecimal getAttitemValue() {
        return attitemValue;
    }

    public void setAttitemValue(BigDecimal attitemValue) {
        this.attitemValue = attitemValue;
    }

    public String getAssignDate() {
        return assignDate;
    }

    public void setAssignDate(String assignDate) {
        this.assignDate = assignDate;
    }

    public java.util.Date getCrossStartDate() {
        return this.crossStartDate;}
    public void setCrossStartDate(java.util.Date crossStartDate) {
        this.crossStartDate = crossStartDate;}
    public java.util.Date getCrossEndDate() {
        return this.crossEndDate;}
    public void setCrossEndDate(java.util.Date crossEndDate) {
        this.crossEndDate = crossEndDate;}
    public Long getAttitemVid() {
        return attitemVid;
    }

    public void setAttitemVid(Long attitemVid) {
        this.attitemVid = attitemVid;
    }

    public Long getSourceAttitemId() {
        return sourceAttitemId;
    }

    public void setSourceAttitemId(Long sourceAttitemId) {
        this.sourceAttitemId = sourceAttitemId;
    }
    public java.math.BigDecimal getValue() {
        return this.value;}
    public void setValue(java.math.BigDecimal value) {
        this.value = value;}

    public BigDecimal getValueSecondDecimal() {
        return valueSecondDecimal;
    }

    public void setValueSecondDecimal(BigDecimal valueSecondDecimal) {
        this.valueSecondDecimal = valueSecondDecimal;
    }

    public Long getTimeBuckId() {
        return timeBuckId;
    }

    public void setTimeBuckId(Long timeBuckId) {
        this.timeBuckId = timeBuckId;
    }

    public String getAttitemValueStr() {
        return attitemValueStr;
    }

    public void setAttitemValueStr(String attitemValueStr) {
        this.attitemValueStr = attitemValueStr;
    }

    public java.util.Date getVestDay() {
        return this.vestDay;}
    public void setVestDay(java.util.Date vestDay) {
        this.vestDay = vestDay;}

    public String getVestType() {
        return this.vestType;}
    public void setVestType(String vestType) {
        this.vestType = vestType;}

    public Long getAttFileVid() {
        return attFileVid;
    }

    public void setAttFileVid(Long attFileVid) {
        this.attFileVid = attFileVid;
    }

    public Long getEmployeeId() {
        return employeeId;
    }

    public void setEmployeeId(Long employeeId) {
        this.employeeId = employeeId;
    }

    public Long getPositionVid() {
        return positionVid;
    }

    public void setPositionVid(Long positionVid) {
        this.positionVid = positionVid;
    }

    public Long getJobVid() {
        return jobVid;
    }

    public void setJobVid(Long jobVid) {
        this.jobVid = jobVid;
    }

    public Long getCompanyVid() {
        return companyVid;
    }

    public void setCompanyVid(Long companyVid) {
        this.companyVid = companyVid;
    }

    public Long getAffiliateAdminOrgVid() {
        return affiliateAdminOrgVid;
    }

    public void setAffiliateAdminOrgVid(Long affiliateAdminOrgVid) {
        this.affiliateAdminOrgVid = affiliateAdminOrgVid;
    }

    public Long getAssignment() {
        return assignment;
    }

    public void setAssignment(Long assignment) {
        this.assignment = assignment;
    }

    public Long getEmpposorgrel() {
        return empposorgrel;
    }

    public void setEmpposorgrel(Long empposorgrel) {
        this.empposorgrel = empposorgrel;
    }

    /**
     * Returns a Boolean object that stays null until set, so a caller that unboxes it to boolean
     * gets a NullPointerException on an unset record.
     */
    public Boolean getIsprimary() {
        return isprimary;
    }

    public void setIsprimary(Boolean isprimary) {
        this.isprimary = isprimary;
    }

    public Long getDepartmentVid() {
        return departmentVid;
    }

    public void setDepartmentVid(Long departmentVid) {
        this.departmentVid = departmentVid;
    }
}
