/*
 * Carries the inputs for one attendance-calculation unit as a plain serializable holder. It holds
 * task, sub-task and shard ids, a person id and a date, a shift, organisation and position ids,
 * period bounds, prefetched leave and overtime lists, and two open parameter maps. It has no logic
 * beyond getters and setters, so the code that builds it decides which fields get filled and in
 * what order. The only defaults are paramsExt, which starts as an empty map, and
 * getAllEffectivePoint, which turns null into an empty string.
 */
package kd.wtc.wtes.business.model;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.hr.hbp.common.util.concurrent.NullableConcurrentHashMap;
import kd.wtc.wtbs.business.subject.AttSubject;
import kd.wtc.wtbs.common.bill.ot.DailyOtRecord;
import kd.wtc.wtbs.common.deduction.DailyVaRes;

public class DataPackageInfo implements Serializable {
    /**
     * Fixed so that instances written by Java serialization stay readable after recompiling.
     * Adding a field keeps compatibility, but changing a field's type can make data serialized
     * earlier fail to read back.
     */
    private static final long serialVersionUID = -7649340484799441435L;
    /**
     * taskId, subTaskId and shardingIndex are primitives, so an unset value reads as 0 and cannot
     * be told apart from a real zero.
     */
    private long taskId;
    private String version;
    private int shardingIndex;
    private long subTaskId;
    private Date calculateDate;
    /**
     * The boxed Long ids from here to attPeriodId are null until set, unlike the primitive ids
     * further down. Unboxing one of them, for example assigning getAttPersonId() to a long, throws
     * NullPointerException if it was never set.
     */
    private Long calculatorId;
    private Long attPersonId;
    private Date ownDate;
    private String mode;
    private Long shiftId;
    private Long attFileid;
    private Long attFileVid;
    private Long org;
    private Long department;
    private Long company;
    private Long position;
    private Long job;
    private Long attPeriodId;//人员考勤期间Id
    /**
     *  个人考期 编码
     */
    @Deprecated
    private String perAttPeriodId;//Date1-Date2
    /**
     *  个人考期 pk
     */
    private Long perAttPeriodPK;
    private Date perAttBeginDate;//人员考期扩展字段（考勤中-人员考期开始日期）
    private Date perAttEndDate;//人员考期扩展字段（考勤中-人员考期结束日期）
    private Date lockTo;
    /**
     * From shiftFid to workplace every id is a primitive long, so 0 stands for absent. An unset
     * departmentVid reads as 0, while an unset department reads as null.
     */
    private long shiftFid;
    private long departmentVid;
    private long companyVid;
    private long positionVid;
    private long jobVid;
    private long empgroup;
    private long dependency;
    private long affiliateadminorgid;
    private long affiliateadminorgvid;
    private long agreedworkplace;
    private long workplace;
    /**
     * Primitive int; reads as 0 when never set.
     */
    private int priority;
    /**
     * Package-private and left null until setInitParams is called, unlike paramsExt, which is
     * created with the object. Code reading getInitParams must guard against null.
     */
    Map<String, Object> initParams;
    /**
     * Null until set; the getter hands back this same list, so additions made through it change
     * the package itself.
     */
    private List<AttItemInstance> incrDecrItem;
    private Long assignment;
    private Long empposorgrel;
    /**
     * Three-state flag: TRUE, FALSE, or null when never set. Unboxing getPrimary() into a boolean
     * throws on null.
     */
    private Boolean isPrimary;
    /**
     * Both prefetched lists are null until set and are returned by reference, so every holder of
     * this package sees changes made to them. Serialization succeeds only if the elements they
     * hold are serializable.
     */
    private List<DailyVaRes> dailyVaResList;
    private List<DailyOtRecord> dailyOtRecordList;
    /**
     * Created eagerly with initial capacity 16, so getParamsExt returns an empty concurrent map on
     * a fresh object and callers can put entries without creating one. Being package-private,
     * classes in this package can read or replace it directly.
     */
    Map<String, Object> paramsExt = new NullableConcurrentHashMap<>(16);

    /**
     * Returns the live map, not a copy; entries put by one processing stage are visible to every
     * later reader of the same package.
     */
    public Map<String, Object> getParamsExt() {
        return paramsExt;
    }

    /**
     * Replaces the eager map outright. Passing null makes later getParamsExt calls return null,
     * and passing a plain map drops the concurrent behaviour of the default.
     */
    public void setParamsExt(Map<String, Object> paramsExt) {
        this.paramsExt = paramsExt;
    }

    /**
     * False until set; read through isBillCal.
     */
    private boolean billCal;

    /**
     * Nullable nested entry, stored and returned as given.
     */
    private AttSubject.AttSubjectEntry attSubjectEntry;

    /**
     * May hold null; only getAllEffectivePoint normalises it, and serialization keeps the raw
     * value.
     */
    private String allEffectivePoint;

    public Map<String, Object> getInitParams() {
        return initParams;
    }

    public void setInitParams(Map<String, Object> initParams) {
        this.initParams = initParams;
    }

    /**
     * The deprecated string period id is independent of perAttPeriodPK. Neither setter updates the
     * other, so code moving to the PK must set it explicitly.
     */
    public String getPerAttPeriodId() {
        return perAttPeriodId;
    }

    public void setPerAttPeriodId(String perAttPeriodId) {
        this.perAttPeriodId = perAttPeriodId;
    }

    public Long getPerAttPeriodPK() {
        return perAttPeriodPK;
    }

    public void setPerAttPeriodPK(Long perAttPeriodPK) {
        this.perAttPeriodPK = perAttPeriodPK;
    }

    public Date getPerAttBeginDate() {
        return perAttBeginDate;
    }

    public void setPerAttBeginDate(Date perAttBeginDate) {
        this.perAttBeginDate = perAttBeginDate;
    }

    public Date getPerAttEndDate() {
        return perAttEndDate;
    }

    public void setPerAttEndDate(Date perAttEndDate) {
        this.perAttEndDate = perAttEndDate;
    }

    public long getTaskId() {
        return taskId;
    }

    public void setTaskId(long taskId) {
        this.taskId = taskId;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public Date getCalculateDate() {
        return calculateDate;
    }

    public void setCalculateDate(Date calculateDate) {
        this.calculateDate = calculateDate;
    }

    public Long getAttPersonId() {
        return attPersonId;
    }

    public void setAttPersonId(Long attPersonId) {
        this.attPersonId = attPersonId;
    }

    public Date getOwnDate() {
        return ownDate;
    }

    public void setOwnDate(Date ownDate) {
        this.ownDate = ownDate;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public Long getShiftId() {
        return shiftId;
    }

    public void setShiftId(Long shiftId) {
        this.shiftId = shiftId;
    }

    public Long getAttFileid() {
        return attFileid;
    }

    public void setAttFileid(Long attFileid) {
        this.attFileid = attFileid;
    }

    public Long getOrg() {
        return org;
    }

    public void setOrg(Long org) {
        this.org = org;
    }

    public Long getDepartment() {
        return department;
    }

    public void setDepartment(Long department) {
        this.department = department;
    }

    public Long getCompany() {
        return company;
    }

    public void setCompany(Long company) {
        this.company = company;
    }

    public Long getPosition() {
        return position;
    }

    public void setPosition(Long position) {
        this.position = position;
    }

    public Long getJob() {
        return job;
    }

    public void setJob(Long job) {
        this.job = job;
    }

    public Long getAttPeriodId() {
        return attPeriodId;
    }

    public void setAttPeriodId(Long attPeriodId) {
        this.attPeriodId = attPeriodId;
    }

    public long getShiftFid() {
        return shiftFid;
    }

    public void setShiftFid(long shiftFid) {
        this.shiftFid = shiftFid;
    }

    public long getDepartmentVid() {
        return departmentVid;
    }

    public void setDepartmentVid(long departmentVid) {
        this.departmentVid = departmentVid;
    }

    public long getCompanyVid() {
        return companyVid;
    }

    public void setCompanyVid(long companyVid) {
        this.companyVid = companyVid;
    }

    public long getPositionVid() {
        return positionVid;
    }

    public void setPositionVid(long positionVid) {
        this.positionVid = positionVid;
    }

    public long getJobVid() {
        return jobVid;
    }

    public void setJobVid(long jobVid) {
        this.jobVid = jobVid;
    }

    public Long getCalculatorId() {
        return calculatorId;
    }

    public void setCalculatorId(Long calculatorId) {
        this.calculatorId = calculatorId;
    }

    public long getEmpgroup() {
        return empgroup;
    }

    public void setEmpgroup(long empgroup) {
        this.empgroup = empgroup;
    }

    public long getDependency() {
        return dependency;
    }

    public void setDependency(long dependency) {
        this.dependency = dependency;
    }

    public long getAffiliateadminorgid() {
        return affiliateadminorgid;
    }

    public void setAffiliateadminorgid(long affiliateadminorgid) {
        this.affiliateadminorgid = affiliateadminorgid;
    }

    public long getAffiliateadminorgvid() {
        return affiliateadminorgvid;
    }

    public void setAffiliateadminorgvid(long affiliateadminorgvid) {
        this.affiliateadminorgvid = affiliateadminorgvid;
    }

    public long getAgreedworkplace() {
        return agreedworkplace;
    }

    public void setAgreedworkplace(long agreedworkplace) {
        this.agreedworkplace = agreedworkplace;
    }

    public long getWorkplace() {
        return workplace;
    }

    public void setWorkplace(long workplace) {
        this.workplace = workplace;
    }

    public Long getAttFileVid() {
        return attFileVid;
    }

    public void setAttFileVid(Long attFileVid) {
        this.attFileVid = attFileVid;
    }

    public int getShardingIndex() {
        return shardingIndex;
    }

    public void setShardingIndex(int shardingIndex) {
        this.shardingIndex = shardingIndex;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public long getSubTaskId() {
        return subTaskId;
    }

    public void setSubTaskId(long subTaskId) {
        this.subTaskId = subTaskId;
    }

    public List<AttItemInstance> getIncrDecrItem() {
        return incrDecrItem;
    }

    public void setIncrDecrItem(List<AttItemInstance> incrDecrItem) {
        this.incrDecrItem = incrDecrItem;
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
     * Named getPrimary/setPrimary rather than after the isPrimary field, so JavaBeans-style tools
     * see a property called primary.
     */
    public Boolean getPrimary() {
        return isPrimary;
    }

    public void setPrimary(Boolean primary) {
        isPrimary = primary;
    }

    public List<DailyVaRes> getDailyVaResList() {
        return dailyVaResList;
    }

    public void setDailyVaResList(List<DailyVaRes> dailyVaResList) {
        this.dailyVaResList = dailyVaResList;
    }

    public List<DailyOtRecord> getDailyOtRecordList() {
        return dailyOtRecordList;
    }

    public void setDailyOtRecordList(List<DailyOtRecord> dailyOtRecordList) {
        this.dailyOtRecordList = dailyOtRecordList;
    }

    public boolean isBillCal() {
        return billCal;
    }

    public void setBillCal(boolean billCal) {
        this.billCal = billCal;
    }

    public Date getLockTo() {
        return lockTo;
    }

    public void setLockTo(Date lockTo) {
        this.lockTo = lockTo;
    }

    public AttSubject.AttSubjectEntry getAttSubjectEntry() {
        return attSubjectEntry;
    }

    public void setAttSubjectEntry(AttSubject.AttSubjectEntry attSubjectEntry) {
        this.attSubjectEntry = attSubjectEntry;
    }

    public String getAllEffectivePoint() {
        // Never returns null: an unset or null value comes back as "", so callers can call String
        // methods on the result directly.
        return allEffectivePoint == null ? "" : allEffectivePoint;
    }

    public void setAllEffectivePoint(String allEffectivePoint) {
        this.allEffectivePoint = allEffectivePoint;
    }
}
