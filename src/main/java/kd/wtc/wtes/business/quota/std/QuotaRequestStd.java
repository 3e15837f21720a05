/*
 * Mutable request object describing one quota calculation run: the task and shard it belongs to,
 * the people and attendance files in scope, the date range, version, plan ids and flags. Callers
 * fill it through setters, and quota code reads it through the QuotaRequest and QteRequest
 * interfaces. Every getter returns the stored value or reference as is, with two exceptions:
 * getAccountMode rejects a missing value, and getZoneId reads the system zone on each call. Unset
 * primitives read as 0 or false and unset objects as null, except checkAuth and distributeTask,
 * which default to true.
 */
package kd.wtc.wtes.business.quota.std;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Date;
import java.util.List;

import kd.bos.exception.KDBizException;
import kd.bos.service.KDDateUtils;
import kd.sdk.wtc.wtbs.common.model.AbstractExtendableObj;
import kd.sdk.wtc.wtes.business.qte.QteRequest;
import kd.wtc.wtbs.business.subject.AttPlainSubject;
import kd.wtc.wtes.business.quota.service.QuotaRequest;

/**
 * 核算请求
 */
public final class QuotaRequestStd extends AbstractExtendableObj implements QuotaRequest, QteRequest {
    /**
     * 考勤任务ID.父ID
     */
    private long taskId;
    /**
     * 分片任务ID
     */
    private long subTaskId;
    /**
     * 分片索引号
     */
    private int shardingIndex;

    /**
     * 员工信息BoIds
     */
    private List<Long> employeeBoIds;

    /**
     * 考勤档案ID
     */
    private List<Long> attFileIds;

    /**
     * Kept as its own list beside attFileIds; nothing in this class relates the two lists.
     */
    private List<Long> attFileBoIds;

    /**
     * 简化核算主体
     */
    private List<AttPlainSubject> attPlainSubject;

    /**
     * 开始时间
     */
    private LocalDate startDate;
    /**
     * 结束时间
     */
    private LocalDate endDate;

    /**
     * 运行版本
     */
    private String version;

    /**
     * 是否为测试
     */
    private boolean test;
    /**
     * 创建人
     */
    private long createUserId;

    /**
     * 创建的时间
     */
    private LocalDateTime createTime;

    /**
     * 分片任务分发的时间
     */
    private LocalDateTime subTaskDispatchedTime;

    /**
     * 用于标记必须保存评估明细数据
     */
    private boolean saveEvaluationDetail;

    /**
     * 考勤方案ID
     */
    private long planId;

    /**
     * 是否校验权限
     */
    private boolean checkAuth = true;

    /**
     * 请求限定调整的额度类型
     */
    private List<Long> regQtTypeIds;

    /**
     * Exposed through getDyQtTypeIds alongside regQtTypeIds, and like the other lists it stays
     * null until set.
     */
    private List<Long> dyQtTypeIds;

    /**
     * 共享方案ID
     */
    private long tiePlanId;

    /**
     * Has no default, so getAccountMode throws until setAccountMode supplies a non-null value.
     */
    private String accountMode;
    /**
     * 活动记录ID
     */
    private long computingBillId;

    /**
     * 是否核算分发任务
     */
    private boolean distributeTask = true;
    /**
     * 核算批次的日期
     */
    private Date departDate;

    @Override
    public long getTaskId() {
        return taskId;
    }

    public void setTaskId(long taskId) {
        this.taskId = taskId;
    }

    @Override
    public long getSubTaskId() {
        return subTaskId;
    }

    public void setSubTaskId(long subTaskId) {
        this.subTaskId = subTaskId;
    }

    @Override
    public List<Long> getEmployeeBoIds() {
        // Returns the stored list itself, so changes a caller makes to it are seen by every later
        // reader of this request.
        return employeeBoIds;
    }

    public List<Long> getAttFileIds() {
        return attFileIds;
    }

    public void setAttFileIds(List<Long> attFileIds) {
        this.attFileIds = attFileIds;
    }

    public void setEmployeeBoIds(List<Long> employeeBoIds) {
        this.employeeBoIds = employeeBoIds;
    }

    @Override
    public LocalDate getStartDate() {
        return startDate;
    }

    public void setStartDate(LocalDate startDate) {
        this.startDate = startDate;
    }

    @Override
    public LocalDate getEndDate() {
        return endDate;
    }

    public void setEndDate(LocalDate endDate) {
        this.endDate = endDate;
    }

    @Override
    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    @Override
    public boolean isTest() {
        return test;
    }

    public void setTest(boolean test) {
        this.test = test;
    }

    @Override
    public long getCreateUserId() {
        return createUserId;
    }

    public void setCreateUserId(long createUserId) {
        this.createUserId = createUserId;
    }


    @Override
    public LocalDateTime getCreateTime() {
        return createTime;
    }

    public void setCreateTime(LocalDateTime createTime) {
        this.createTime = createTime;
    }

    public boolean isSaveEvaluationDetail() {
        return saveEvaluationDetail;
    }

    public void setSaveEvaluationDetail(boolean saveEvaluationDetail) {
        this.saveEvaluationDetail = saveEvaluationDetail;
    }

    public List<Long> getAttFileBoIds() {
        return attFileBoIds;
    }

    public void setAttFileBoIds(List<Long> attFileBoIds) {
        this.attFileBoIds = attFileBoIds;
    }

    @Override
    public List<AttPlainSubject> getAttPlainSubjects() {
        return this.attPlainSubject;
    }

    public void setAttPlainSubject(List<AttPlainSubject> attPlainSubject) {
        this.attPlainSubject = attPlainSubject;
    }

    public long getPlanId() {
        return planId;
    }

    /**
     * Gives the same value as isCheckAuth, since both read the checkAuth field; it is true unless
     * setCheckAuth(false) is called.
     */
    public boolean getCheckAuth() {
        return checkAuth;
    }

    public void setPlanId(long planId) {
        this.planId = planId;
    }

    @Override
    public LocalDateTime getSubTaskDispatchedTime() {
        return subTaskDispatchedTime;
    }

    public void setSubTaskDispatchedTime(LocalDateTime subTaskDispatchedTime) {
        this.subTaskDispatchedTime = subTaskDispatchedTime;
    }

    @Override
    public int getShardingIndex() {
        // Index of this shard within the parent task; it is stored independently of subTaskId and
        // the two are set by separate setters.
        return shardingIndex;
    }

    public void setShardingIndex(int shardingIndex) {
        this.shardingIndex = shardingIndex;
    }

    public boolean isCheckAuth() {
        return checkAuth;
    }

    public void setCheckAuth(boolean checkAuth) {
        this.checkAuth = checkAuth;
    }

    @Override
    public List<Long> getRegQtTypeIds() {
        return regQtTypeIds;
    }

    public void setRegQtTypeIds(List<Long> regQtTypeIds) {
        this.regQtTypeIds = regQtTypeIds;
    }

    @Override
    public List<Long> getDyQtTypeIds() {
        return dyQtTypeIds;
    }

    public void setDyQtTypeIds(List<Long> dyQtTypeIds) {
        this.dyQtTypeIds = dyQtTypeIds;
    }

    @Override
    public long getTiePlanId() {
        return tiePlanId;
    }

    public void setTiePlanId(long tiePlanId) {
        this.tiePlanId = tiePlanId;
    }

    @Override
    public String getAccountMode() {
        // A null mode raises KDBizException with a fixed message instead of returning null, so
        // callers never receive a missing mode.
        if (accountMode == null) {
            throw new KDBizException("account mode error.");
        }
        return accountMode;
    }

    public void setAccountMode(String accountMode) {
        this.accountMode = accountMode;
    }

    @Override
    public long getComputingBillId() {
        return computingBillId;
    }

    @Override
    public ZoneId getZoneId() {
        // The zone is not stored on the request: each call reads the system time zone, so two
        // calls can differ if that zone changes in between.
        return KDDateUtils.getSysTimeZone().toZoneId();
    }

    public void setComputingBillId(long computingBillId) {
        this.computingBillId = computingBillId;
    }

    @Override
    public boolean isDistributeTask() {
        // Defaults to true; AbstractQuotaExporter skips its per-person export hooks when this
        // returns false.
        return distributeTask;
    }

    @Override
    public Date getDepartDate() {
        // Null until setDepartDate is called; no batch date is derived from startDate or endDate.
        return departDate;
    }

    public void setDepartDate(Date departDate) {
        this.departDate = departDate;
    }

    public void setDistributeTask(boolean distributeTask) {
        this.distributeTask = distributeTask;
    }

    @Override
    public String toString() {
        // Reads accountMode directly rather than through getAccountMode, so a request with no mode
        // still prints, showing null.
        return "QuotaRequestStd{" +
                "taskId=" + taskId +
                ", subTaskId=" + subTaskId +
                ", shardingIndex=" + shardingIndex +
                ", employeeBoIds=" + employeeBoIds +
                ", attFileIds=" + attFileIds +
                ", attFileBoIds=" + attFileBoIds +
                ", attPlainSubject=" + attPlainSubject +
                ", startDate=" + startDate +
                ", endDate=" + endDate +
                ", version='" + version + '\'' +
                ", test=" + test +
                ", createUserId=" + createUserId +
                ", createTime=" + createTime +
                ", subTaskDispatchedTime=" + subTaskDispatchedTime +
                ", saveEvaluationDetail=" + saveEvaluationDetail +
                ", planId=" + planId +
                ", checkAuth=" + checkAuth +
                ", regQtTypeIds=" + regQtTypeIds +
                ", dyQtTypeIds=" + dyQtTypeIds +
                ", accountMode=" + accountMode +
                ", computingBillId=" + computingBillId +
                '}';
    }
}
