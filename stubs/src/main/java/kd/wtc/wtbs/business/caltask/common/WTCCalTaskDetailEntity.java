/* Stand-in for the wtbs base module: result of one attendance file inside a sub-task (a task detail row). */
package kd.wtc.wtbs.business.caltask.common;

import java.util.Date;

import kd.wtc.wtbs.business.task.common.WTCTaskDetailStatus;

public class WTCCalTaskDetailEntity {
    private long id;
    private long taskId;
    private long subTaskId;
    private long attFileBoId;
    private long employeeId;
    private WTCTaskDetailStatus taskDetailState;
    private String exCode;
    private String exInfo;
    private Date realCalStartDate;
    private Date realCalEndDate;

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }
    public long getTaskId() { return taskId; }
    public void setTaskId(long taskId) { this.taskId = taskId; }
    public long getSubTaskId() { return subTaskId; }
    public void setSubTaskId(long subTaskId) { this.subTaskId = subTaskId; }
    public long getAttFileBoId() { return attFileBoId; }
    public void setAttFileBoId(long attFileBoId) { this.attFileBoId = attFileBoId; }
    public long getEmployeeId() { return employeeId; }
    public void setEmployeeId(long employeeId) { this.employeeId = employeeId; }
    public WTCTaskDetailStatus getTaskDetailState() { return taskDetailState; }
    public void setTaskDetailState(WTCTaskDetailStatus taskDetailState) { this.taskDetailState = taskDetailState; }
    public String getExCode() { return exCode; }
    public void setExCode(String exCode) { this.exCode = exCode; }
    public String getExInfo() { return exInfo; }
    public void setExInfo(String exInfo) { this.exInfo = exInfo; }
    public Date getRealCalStartDate() { return realCalStartDate; }
    public void setRealCalStartDate(Date realCalStartDate) { this.realCalStartDate = realCalStartDate; }
    public Date getRealCalEndDate() { return realCalEndDate; }
    public void setRealCalEndDate(Date realCalEndDate) { this.realCalEndDate = realCalEndDate; }

    @Override
    public String toString() {
        return "TaskDetail{subTaskId=" + subTaskId + ", attFileBoId=" + attFileBoId + ", state=" + taskDetailState
                + ", exInfo=" + exInfo + "}";
    }
}
