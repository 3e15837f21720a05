/*
 * Serializable package of inputs for one quota calculation. It holds the version, shard index,
 * calculation date, calculator, attendance person, the attendance file id and vid, quota type and
 * period number. It also carries a map of init parameters and the employee's assignment
 * dimensions. It extends ScalableExtObj and implements QuotaPoisonPillObj, whose bit map accessors
 * it backs with an int that starts at 0. All other members are accessors that store what they are
 * given without checks.
 */
package kd.wtc.wtes.business.quota.model;

import java.io.Serializable;
import java.util.Date;
import java.util.Map;

import kd.wtc.wtes.business.quota.datanode.QuotaPoisonPillObj;
import kd.wtc.wtp.business.cumulate.trading.model.ScalableExtObj;

public class QuotaDataPackageInfo extends ScalableExtObj implements QuotaPoisonPillObj, Serializable {

    /**
     * Fixed so that serialized packages keep loading after compatible field changes; changing it
     * rejects streams written with the old value.
     */
    private static final long serialVersionUID = -7649340484799441435L;

    private String version;

    /**
     * A primitive int that defaults to 0 when never set, so an unset index cannot be told apart
     * from shard 0.
     */
    private int shardingIndex;

    /**
     * The setter keeps the caller's Date object itself, so later changes to that object show here.
     */
    private java.util.Date calculateDate;

    private Long calculatorId;

    private Long attPersonId;

    private Long attFileId;

    private Long attFileVid;

    /**
     * Package-private, so classes in this package can read or replace it directly as well as
     * through the accessors. Serializing this object requires the map and every value in it to be
     * serializable, or writeObject throws NotSerializableException.
     */
    Map<String,Object> initParams;

    private Long qtTypeId;

    /**
     * An Integer that is null until set, unlike the primitive shardingIndex.
     */
    private Integer periodNum;

    // 位图
    private int bitMap = 0;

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
    //考勤部门
    private Long departmentVid;
    //任职vid
    private Long assignment;
    //任职rel
    private Long empposorgrel;
    //主次任职
    private Boolean isprimary;

    /**
     * getBitMap and setBitMap work on one plain int; the setter replaces the whole value. Changing
     * one bit without losing the others means reading, combining and writing back, and nothing
     * here makes that atomic across threads.
     */
    @Override
    public int getBitMap() {
        return bitMap;
    }

    @Override
    public void setBitMap(int bitMap) {
        this.bitMap = bitMap;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public int getShardingIndex() {
        return shardingIndex;
    }

    public void setShardingIndex(int shardingIndex) {
        this.shardingIndex = shardingIndex;
    }

    public Date getCalculateDate() {
        return calculateDate;
    }

    public void setCalculateDate(Date calculateDate) {
        this.calculateDate = calculateDate;
    }

    public Long getCalculatorId() {
        return calculatorId;
    }

    public void setCalculatorId(Long calculatorId) {
        this.calculatorId = calculatorId;
    }

    public Long getAttPersonId() {
        return attPersonId;
    }

    public void setAttPersonId(Long attPersonId) {
        this.attPersonId = attPersonId;
    }


    public Long getAttFileId() {
        return attFileId;
    }

    public void setAttFileId(Long attFileId) {
        this.attFileId = attFileId;
    }

    public Long getAttFileVid() {
        return attFileVid;
    }

    public void setAttFileVid(Long attFileVid) {
        this.attFileVid = attFileVid;
    }

    public Map<String, Object> getInitParams() {
        return initParams;
    }

    public void setInitParams(Map<String, Object> initParams) {
        this.initParams = initParams;
    }

    public Long getQtTypeId() {
        return qtTypeId;
    }

    public void setQtTypeId(Long qtTypeId) {
        this.qtTypeId = qtTypeId;
    }

    public Integer getPeriodNum() {
        return periodNum;
    }

    public void setPeriodNum(Integer periodNum) {
        this.periodNum = periodNum;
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
     * A Boolean object that stays null until set, so unboxing it on an unset package throws a
     * NullPointerException.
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
