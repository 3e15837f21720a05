/*
 * Mutable value object describing one calculation sub-task. It holds the task and sub-task IDs,
 * the shard index, the nationality, the employee and attendance file IDs, the subject list, an
 * inclusive date range, the algorithm version and several flags. The constructor only assigns a
 * priority; callers fill every other field through setters. Two accessors do more than read a
 * field: getZoneId falls back to the system time zone, and setBacktrack enables backtracking only
 * when a configuration property allows it.
 */
package kd.wtc.wtes.business.std;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.List;

import kd.bos.service.KDDateUtils;
import kd.wtc.wtbs.business.subject.AttPlainSubject;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.param.WTCProperties;
import kd.wtc.wtes.business.core.TieRequest;
import kd.wtc.wtes.business.util.TaskPriorityUtil;

/**
 * @description: 考勤计算请求
 * ClassName: TieRequestStd
 */
public final class TieRequestStd implements TieRequest {
    /**
     *  根任务ID
     */
    private long taskId;
    /**
     *  子任务ID
     */
    private long subTaskId;
    /**
     *  子任务分片索引
     */
    private int shardingIndex;
    /**
     *  计算哪个国籍
     */
    private long nationalityId;
    /**
     *  国籍编码
     */
    private String nationalityNumber;
    /**
     *  哪些人
     */
    private List<Long> employeeBoIds;
    /**
     * Attendance file IDs kept next to the employee IDs; unlike most fields, their accessors are
     * not part of TieRequest.
     */
    private List<Long> attFileBoIds;
    /**
     * 轻量级考勤项目实体
     */
    private List<AttPlainSubject> attPlainSubject;
    /**
     *  从哪天，闭区间
     */
    private LocalDate startDate;
    /**
     * 到哪天，闭区间
     */
    private LocalDate endDate;
    /**
     * 算法版本号
     */
    private String version;
    /**
     * 是否测试
     */
    private boolean test;
    /**
     *  创建人员Id
     */
    private long createUserId;
    /**
     * 请求创建时间
     */
    private LocalDateTime createTime;
    /**
     * This is the only field whose setter is also declared by TieRequest, so code holding just the
     * interface can stamp the dispatch time.
     */
    private LocalDateTime subTaskDispatchedTime;
    /**
     * 是否保存评估结果
     */
    private boolean saveEvaluationDetail;
    /**
     * The getter is declared by TieRequest, but the setter exists only on this class.
     */
    private long planId;
    /**
     * 是否校验权限
     */
    private boolean checkAuth=true;

    /**
     * 任务优先级
     */
    private int priority;
    /**
     * 时区（任务维度）
     */
    private ZoneId zoneId;
    /**
     * 标识计算清单
     */
    private boolean billCal;
    /**
     *  是否回溯计算
     */
    private Boolean backtrack=false;

    public TieRequestStd(){
        // Each new request takes the next value from TaskPriorityUtil. There is no setter, so the
        // priority is fixed for the object's lifetime.
        this.priority = TaskPriorityUtil.nextPriority();
    }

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
    public long getNationalityId() {
        return nationalityId;
    }

    public void setNationalityId(long nationalityId) {
        this.nationalityId = nationalityId;
    }

    @Override
    public String getNationalityNumber() {
        return nationalityNumber;
    }

    public void setNationalityNumber(String nationalityNumber) {
        this.nationalityNumber = nationalityNumber;
    }

    @Override
    public List<Long> getEmployeeBoIds() {
        return employeeBoIds;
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
        return attPlainSubject;
    }

    public void setAttPlainSubject(List<AttPlainSubject> attPlainSubject) {
        this.attPlainSubject = attPlainSubject;
    }

    @Override
    public long getPlanId() {
        return planId;
    }

    @Override
    public ZoneId getZoneId() {
        // The first call caches the system time zone from KDDateUtils, and later calls return that
        // cached value. A zone set on the request is never replaced.
        if (null == zoneId) this.zoneId = KDDateUtils.getSysTimeZone().toZoneId();
        return this.zoneId;
    }

    public void setPlanId(long planId) {
        this.planId = planId;
    }

    @Override
    public LocalDateTime getSubTaskDispatchedTime() {
        return subTaskDispatchedTime;
    }

    @Override
    public void setSubTaskDispatchedTime(LocalDateTime subTaskDispatchedTime) {
        this.subTaskDispatchedTime = subTaskDispatchedTime;
    }

    @Override
    public int getShardingIndex() {
        return shardingIndex;
    }

    @Override
    public int getTaskPriority() {
        return priority;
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

    public boolean isBillCal() {
        return billCal;
    }

    public void setBillCal(boolean billCal) {
        this.billCal = billCal;
    }

    @Override
    public boolean isBacktrack() {
        // Unboxing cannot see null here, because the field starts as false and the setter only
        // stores results of Boolean.TRUE.equals.
        return backtrack;
    }

    public void setBacktrack(Boolean backtrack) {
        // The argument is unboxed, so it must not be null. Passing false leaves the current value
        // as it is.
        if(backtrack){
            WTCProperties wtcProperties = (WTCProperties) WTCAppContextHelper.getBean(WTCProperties.class);
            // The field becomes true only when backtracking is requested and the
            // "kd.wtc.wtes.backtrackingCalculation" property is true. A missing property counts as
            // false through the default, and Boolean.TRUE.equals turns null into false.
            Boolean aBoolean = wtcProperties.getBoolean("kd.wtc.wtes.backtrackingCalculation", false);
            this.backtrack = Boolean.TRUE.equals(aBoolean);
        }
    }

    @Override
    public String toString() {
        // priority, zoneId, billCal and backtrack are left out of this text.
        return "TieRequestStd{" +
                "taskId=" + taskId +
                ", subTaskId=" + subTaskId +
                ", shardingIndex=" + shardingIndex +
                ", nationalityId=" + nationalityId +
                ", nationalityNumber='" + nationalityNumber + '\'' +
                ", employeeBoIds=" + employeeBoIds +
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
                '}';
    }
}
