/*
 * State of one line (one attendance person) of an engine run as the line exporter reports it:
 * person, line date range, how many chains finished and up to which date, status, message and the
 * ids of the task the line belongs to. The last successful date is kept as a LocalDate
 * ($getTieToDate) and handed to the store cleanup as a Date (getTieToDate); the line dates are
 * given as LocalDate and read as Date.
 */
package kd.wtc.wtes.business.model;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.Date;

import kd.wtc.wtbs.common.util.WTCDateUtils;

public class TieLineState {

    private long attPersonId;

    private Date lineBeginDate;

    private Date lineEndDate;

    private int chainFinish;

    private LocalDate tieToDate;

    private long engineStateId;

    private long taskId;

    private LocalDateTime endTime;

    private LocalDateTime taskStatusRefreshTime;

    private String messageLevel;

    private String message;

    private String status;

    public long getAttPersonId() {
        return attPersonId;
    }

    public void setAttPersonId(long attPersonId) {
        this.attPersonId = attPersonId;
    }

    public Date getLineBeginDate() {
        return lineBeginDate;
    }

    public void setLineBeginDate(LocalDate lineBeginDate) {
        this.lineBeginDate = WTCDateUtils.toDate(lineBeginDate);
    }

    public Date getLineEndDate() {
        return lineEndDate;
    }

    public void setLineEndDate(LocalDate lineEndDate) {
        this.lineEndDate = WTCDateUtils.toDate(lineEndDate);
    }

    public int getChainFinish() {
        return chainFinish;
    }

    public void setChainFinish(int chainFinish) {
        this.chainFinish = chainFinish;
    }

    /**
     * The last date whose chain finished, as a Date at the start of that day (system zone), or null.
     */
    public Date getTieToDate() {
        return WTCDateUtils.toDate(tieToDate);
    }

    public LocalDate $getTieToDate() {
        return tieToDate;
    }

    public void setTieToDate(LocalDate tieToDate) {
        this.tieToDate = tieToDate;
    }

    public void setEngineStateId(long engineStateId) {
        this.engineStateId = engineStateId;
    }

    public void setTaskId(long taskId) {
        this.taskId = taskId;
    }

    public void setEndTime(LocalDateTime endTime) {
        this.endTime = endTime;
    }

    public void setTaskStatusRefreshTime(LocalDateTime taskStatusRefreshTime) {
        this.taskStatusRefreshTime = taskStatusRefreshTime;
    }

    public String getMessageLevel() {
        return messageLevel;
    }

    public void setMessageLevel(String messageLevel) {
        this.messageLevel = messageLevel;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
