/* Stand-in for the extension SDK (kd.sdk.wtc, wtte part): outcome of starting a calculation task: accepted with its task id, or refused with a code and message. */
package kd.sdk.wtc.wtte.business.tietask;

public class TieTaskResp {
    private final boolean status;
    private final Long taskId;
    private final String errorCode;
    private final String errorMsg;

    private TieTaskResp(boolean status, Long taskId, String errorCode, String errorMsg) {
        this.status = status;
        this.taskId = taskId;
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    public static TieTaskResp success(long taskId) {
        return new TieTaskResp(true, taskId, null, null);
    }

    public static TieTaskResp fail(String errorCode, String errorMsg) {
        return new TieTaskResp(false, null, errorCode, errorMsg);
    }

    public boolean getStatus() {
        return status;
    }

    public Long getTaskId() {
        return taskId;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
