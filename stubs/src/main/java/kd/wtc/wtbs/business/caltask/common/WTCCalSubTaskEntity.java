/* Stand-in for the wtbs base module: one sub-task (shard) of a calculation task with its status and counters. */
package kd.wtc.wtbs.business.caltask.common;

import java.util.Date;

import kd.wtc.wtbs.business.task.common.WTCSubTaskStatus;

public class WTCCalSubTaskEntity {
    private long id;
    private long taskId;
    private String category;
    private int index;
    private WTCSubTaskStatus subTaskStatus;
    private Date startDate;
    private Date endDate;
    private Date refreshTime;
    private int progress;
    private int succeedAttFile;
    private int failedAttFile;
    private int runAttFile;
    private int notRunAttFile;
    private int succeedAttPerson;
    private int failedAttPerson;
    private int runAttPerson;
    private int notRunAttPerson;

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }
    public long getTaskId() { return taskId; }
    public void setTaskId(long taskId) { this.taskId = taskId; }
    public void setCategory(String category) { this.category = category; }
    public void setIndex(int index) { this.index = index; }
    public WTCSubTaskStatus getSubTaskStatus() { return subTaskStatus; }
    public void setSubTaskStatus(WTCSubTaskStatus subTaskStatus) { this.subTaskStatus = subTaskStatus; }
    public Date getStartDate() { return startDate; }
    public void setStartDate(Date startDate) { this.startDate = startDate; }
    public Date getEndDate() { return endDate; }
    public void setEndDate(Date endDate) { this.endDate = endDate; }
    public Date getRefreshTime() { return refreshTime; }
    public void setRefreshTime(Date refreshTime) { this.refreshTime = refreshTime; }
    public void setProgress(int progress) { this.progress = progress; }
    public int getSucceedAttFile() { return succeedAttFile; }
    public void setSucceedAttFile(int succeedAttFile) { this.succeedAttFile = succeedAttFile; }
    public int getFailedAttFile() { return failedAttFile; }
    public void setFailedAttFile(int failedAttFile) { this.failedAttFile = failedAttFile; }
    public int getRunAttFile() { return runAttFile; }
    public void setRunAttFile(int runAttFile) { this.runAttFile = runAttFile; }
    public int getNotRunAttFile() { return notRunAttFile; }
    public void setNotRunAttFile(int notRunAttFile) { this.notRunAttFile = notRunAttFile; }
    public int getSucceedAttPerson() { return succeedAttPerson; }
    public void setSucceedAttPerson(int succeedAttPerson) { this.succeedAttPerson = succeedAttPerson; }
    public int getFailedAttPerson() { return failedAttPerson; }
    public void setFailedAttPerson(int failedAttPerson) { this.failedAttPerson = failedAttPerson; }
    public int getRunAttPerson() { return runAttPerson; }
    public void setRunAttPerson(int runAttPerson) { this.runAttPerson = runAttPerson; }
    public int getNotRunAttPerson() { return notRunAttPerson; }
    public void setNotRunAttPerson(int notRunAttPerson) { this.notRunAttPerson = notRunAttPerson; }

    @Override
    public String toString() {
        return "WTCCalSubTaskEntity{id=" + id + ", taskId=" + taskId + ", status=" + subTaskStatus + "}";
    }
}
