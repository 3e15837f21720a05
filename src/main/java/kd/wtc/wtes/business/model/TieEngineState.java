/*
 * State of one engine run (one sub-task of a "wtte_tie" task) as written back to the task
 * tables: task and sub-task ids, version and the run's begin time. The end and refresh times are
 * the moment they are read, which is when the exporter writes the sub-task state.
 */
package kd.wtc.wtes.business.model;

import java.util.Date;

public class TieEngineState {

    private long taskid;

    private long subTaskId;

    private String version;

    private final Date beginTime = new Date();

    public long getTaskid() {
        return taskid;
    }

    public void setTaskid(long taskid) {
        this.taskid = taskid;
    }

    public long getSubTaskId() {
        return subTaskId;
    }

    public void setSubTaskId(long subTaskId) {
        this.subTaskId = subTaskId;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public Date getBeginTime() {
        return beginTime;
    }

    public Date getEndTime() {
        return new Date();
    }

    public Date getTaskStatusRefreshTime() {
        return new Date();
    }
}
