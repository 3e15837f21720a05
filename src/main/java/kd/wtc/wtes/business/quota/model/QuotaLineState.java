/*
 * Export state of one person's quota line: the person and the line's date span, the chains
 * finished, the engine state and task it belongs to, its end and refresh times, and the most severe
 * message level, the message text and the final status.
 */
package kd.wtc.wtes.business.quota.model;

import java.time.LocalDate;
import java.time.LocalDateTime;

public class QuotaLineState {

    private long attPersonId;

    private LocalDate lineBeginDate;

    private LocalDate lineEndDate;

    private int chainFinish;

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

    public void setLineBeginDate(LocalDate lineBeginDate) {
        this.lineBeginDate = lineBeginDate;
    }

    public void setLineEndDate(LocalDate lineEndDate) {
        this.lineEndDate = lineEndDate;
    }

    public int getChainFinish() {
        return chainFinish;
    }

    public void setChainFinish(int chainFinish) {
        this.chainFinish = chainFinish;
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
