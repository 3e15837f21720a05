/*
 * The message queued to the count-result consumer after a calculation: which version (count
 * number) of which task and sub-task to count, over which date range.
 */
package kd.wtc.wtes.business.storage.countmsg;

import java.io.Serializable;
import java.util.Date;

public class CountMsgObject implements Serializable {

    private static final long serialVersionUID = 3514770112935213602L;

    private String versionId;

    private long taskId;

    private long subTaskId;

    private Date startDate;

    private Date endDate;

    public CountMsgObject() {
    }

    public CountMsgObject(String versionId, long taskId, long subTaskId, Date startDate, Date endDate) {
        this.versionId = versionId;
        this.taskId = taskId;
        this.subTaskId = subTaskId;
        this.startDate = startDate;
        this.endDate = endDate;
    }

    public String getVersionId() {
        return versionId;
    }

    public long getTaskId() {
        return taskId;
    }

    public long getSubTaskId() {
        return subTaskId;
    }

    public Date getStartDate() {
        return startDate;
    }

    public Date getEndDate() {
        return endDate;
    }
}
