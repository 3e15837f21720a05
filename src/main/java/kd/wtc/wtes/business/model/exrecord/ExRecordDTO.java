/*
 * Mutable carrier for one attendance exception record: whom it concerns (employee, employment,
 * post), the organisation, company, department, job, shift and attendance-file references in
 * force, the attendance item with its current and original values, and the processing rule that
 * applies. Every field is read and written through a plain accessor pair with no checks and no
 * derived state, with one exception: setRecordDate keeps only the calendar day. Most base-data
 * references are stored as an id field beside a vid field, and the two are set independently, so
 * callers must keep each pair consistent themselves.
 */
package kd.wtc.wtes.business.model.exrecord;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 异常记录模型对象
 *
 */
public class ExRecordDTO {
    private String exFilterType;   //异常条件类型

    private Long exOrgId; //申请组织

    //员工id，职位id等基础数据id
    private Long employeeId;
    /**
     * Each reference from here down has separate id and vid setters and nothing links them, so
     * setting one leaves the other as it was, including null.
     */
    private Long companyId;
    private Long companyVid;
    private Long departmentId;
    private Long departmentVid;
    private Long positionId;
    private Long positionVid;
    private Long jobId;
    private Long jobVid;
    private Long shiftId;
    private Long shiftVid;


    private Long exattributeId;

    private Long attItemId;//考勤项目
    private Long attItemVid;//考勤项目版本
    private BigDecimal attItemValue;//异常时长

    private String calVersion;//计算版本
    private Date recordDate;//日期

    private Date shiftDate;//班次日期

    /**
     * Boxed, so an unset configuration reads as null rather than 0.
     */
    private Integer  exProcessCfg;//异常规则处理配置
    private Long exProcess;//异常规则处理配置到的那个处理配置
    private Long affiliateAdminorgId; //考勤档案的管理组织
    private Long affiliateAdminorgVid; //考勤档案的管理组织vid
    /**
     * empGroup, punchCardPair, attFileId and attFileVid are primitive longs, so an unset value
     * reads as 0 rather than null, and a 0 cannot be told apart from a value that was never
     * assigned.
     */
    private long empGroup;//人员组
    private long punchCardPair;//签到卡对
    /**
     * Both origin lists are kept by reference: the setters store the caller's list and the getters
     * return that same list, so later changes on either side show on the other; both are null
     * until set.
     */
    private List<Long> originItemVid;
    private List<Long> originItemId;//异常记录的原始考勤项目

    private BigDecimal attItemOrValue;//异常记录的原始值

    private Long tbPosition; //班次对应的迟到区间

    private String timeUnit;//异常时间单位


    private Long dependency;//隶属实体id
    private Long workPlace;//按作息组的工作地计算


    private Long agreedWorkPlace;//按机制确定工作地

    private String punchCardPoint;//打卡地点
    private long attFileId;//考勤档案id
    private long attFileVid;//考勤档案vid
    private Long assignment;//雇佣关系

    private Long empposorgrel;//任职
    /**
     * A boxed Boolean that stays null until set, so unboxing it straight into a condition throws
     * NullPointerException.
     */
    private Boolean isprimary;//是否主任职
    /**
     * Returns 0 before any set, never null, because the field is a primitive long.
     */
    public long getAttFileId() {
        return attFileId;
    }

    public void setAttFileId(long attFileId) {
        this.attFileId = attFileId;
    }

    public long getAttFileVid() {
        return attFileVid;
    }

    public void setAttFileVid(long attFileVid) {
        this.attFileVid = attFileVid;
    }


    public Long getExOrgId() {
        return exOrgId;
    }

    public void setExOrgId(Long exOrgId) {
        this.exOrgId = exOrgId;
    }

    public Long getEmployeeId() {
        return employeeId;
    }

    public void setEmployeeId(Long employeeId) {
        this.employeeId = employeeId;
    }

    public Long getCompanyId() {
        return companyId;
    }

    public void setCompanyId(Long companyId) {
        this.companyId = companyId;
    }

    public Long getDepartmentId() {
        return departmentId;
    }

    public void setDepartmentId(Long departmentId) {
        this.departmentId = departmentId;
    }

    public Long getPositionId() {
        return positionId;
    }

    public void setPositionId(Long positionId) {
        this.positionId = positionId;
    }

    public Long getJobId() {
        return jobId;
    }

    public void setJobId(Long jobId) {
        this.jobId = jobId;
    }

    public Long getShiftId() {
        return shiftId;
    }

    public void setShiftId(Long shiftId) {
        this.shiftId = shiftId;
    }

    public Long getExattributeId() {
        return exattributeId;
    }

    public void setExattributeId(Long exattributeId) {
        this.exattributeId = exattributeId;
    }

    public Long getAttItemId() {
        return attItemId;
    }

    public void setAttItemId(Long attItemId) {
        this.attItemId = attItemId;
    }

    public BigDecimal getAttItemValue() {
        return attItemValue;
    }

    public void setAttItemValue(BigDecimal attItemValue) {
        this.attItemValue = attItemValue;
    }

    public String getCalVersion() {
        return calVersion;
    }

    public void setCalVersion(String calVersion) {
        this.calVersion = calVersion;
    }

    public Date getRecordDate() {
        return recordDate;
    }

    public String getExFilterType() {
        return exFilterType;
    }

    public void setExFilterType(String exFilterType) {
        this.exFilterType = exFilterType;
    }

    /**
     * Unlike recordDate, the shift date is stored exactly as given, time of day included, so
     * comparing the two directly can differ by the time part.
     */
    public Date getShiftDate() {
        return shiftDate;
    }

    public void setShiftDate(Date shiftDate) {
        this.shiftDate = shiftDate;
    }

    /**
     * Stores only the day part: the date is formatted as yyyy-MM-dd and parsed back, which gives
     * midnight of that day in the JVM default time zone, so a time of 14:30 becomes 00:00 on the
     * same day. A null argument makes format throw, so callers must pass a date. A new
     * SimpleDateFormat is built on every call, so no formatter state is shared between threads. If
     * parsing failed, the exception is swallowed and the previous recordDate is kept.
     */
    public void setRecordDate(Date recordDate) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        try {
            this.recordDate = sdf.parse(sdf.format(recordDate));
        } catch (ParseException e) {
            // 截去时间部分后重新解析，格式一致，忽略异常
        }
    }

    public Integer getExProcessCfg() {
        return exProcessCfg;
    }

    public void setExProcessCfg(Integer exProcessCfg) {
        this.exProcessCfg = exProcessCfg;
    }

    public Long getExProcess() {
        return exProcess;
    }

    public void setExProcess(Long exProcess) {
        this.exProcess = exProcess;
    }

    public Long getCompanyVid() {
        return companyVid;
    }

    public void setCompanyVid(Long companyVid) {
        this.companyVid = companyVid;
    }

    public Long getDepartmentVid() {
        return departmentVid;
    }

    public void setDepartmentVid(Long departmentVid) {
        this.departmentVid = departmentVid;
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

    public Long getShiftVid() {
        return shiftVid;
    }

    public void setShiftVid(Long shiftVid) {
        this.shiftVid = shiftVid;
    }

    public Long getAttItemVid() {
        return attItemVid;
    }

    public void setAttItemVid(Long attItemVid) {
        this.attItemVid = attItemVid;
    }

    /**
     * This pair and getAffiliateAdminorgId/setAffiliateAdminorgId further down read and write the
     * same affiliateAdminorgId field, so a value set through either one is seen by both.
     */
    public Long getAffiliateadminorgid() {
        return affiliateAdminorgId;
    }

    public void setAffiliateadminorgid(Long affiliateadminorgid) {
        this.affiliateAdminorgId = affiliateadminorgid;
    }

    public Long getAffiliateAdminorgVid() {
        return affiliateAdminorgVid;
    }

    public void setAffiliateAdminorgVid(Long affiliateAdminorgVid) {
        this.affiliateAdminorgVid = affiliateAdminorgVid;
    }

    public long getEmpGroup() {
        return empGroup;
    }

    public void setEmpGroup(long empGroup) {
        this.empGroup = empGroup;
    }

    public long getPunchCardPair() {
        return punchCardPair;
    }

    public void setPunchCardPair(long punchCardPair) {
        this.punchCardPair = punchCardPair;
    }

    public BigDecimal getAttItemOrValue() {
        return attItemOrValue;
    }

    public void setAttItemOrValue(BigDecimal attItemOrValue) {
        this.attItemOrValue = attItemOrValue;
    }

    public Long getTbPosition() {
        return tbPosition;
    }

    public void setTbPosition(Long tbPosition) {
        this.tbPosition = tbPosition;
    }



    public String getTimeUnit() {
        return timeUnit;
    }

    public void setTimeUnit(String timeUnit) {
        this.timeUnit = timeUnit;
    }

    public List<Long> getOriginItemVid() {
        return originItemVid;
    }

    public void setOriginItemVid(List<Long> originItemVid) {
        this.originItemVid = originItemVid;
    }

    public List<Long> getOriginItemId() {
        return originItemId;
    }

    public void setOriginItemId(List<Long> originItemId) {
        this.originItemId = originItemId;
    }

    public Long getAffiliateAdminorgId() {
        return affiliateAdminorgId;
    }

    public void setAffiliateAdminorgId(Long affiliateAdminorgId) {
        this.affiliateAdminorgId = affiliateAdminorgId;
    }

    public Long getDependency() {
        return dependency;
    }

    public void setDependency(Long dependency) {
        this.dependency = dependency;
    }

    public Long getWorkPlace() {
        return workPlace;
    }

    public void setWorkPlace(Long workPlace) {
        this.workPlace = workPlace;
    }

    public Long getAgreedWorkPlace() {
        return agreedWorkPlace;
    }

    public void setAgreedWorkPlace(Long agreedWorkPlace) {
        this.agreedWorkPlace = agreedWorkPlace;
    }

    public String getPunchCardPoint() {
        return punchCardPoint;
    }

    public void setPunchCardPoint(String punchCardPoint) {
        this.punchCardPoint = punchCardPoint;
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

    /**
     * empposorgrel and assignment are independent Long references; setting one does not fill in
     * the other.
     */
    public void setEmpposorgrel(Long empposorgrel) {
        this.empposorgrel = empposorgrel;
    }

    public Boolean getIsprimary() {
        return isprimary;
    }

    public void setIsprimary(Boolean isprimary) {
        this.isprimary = isprimary;
    }
}
