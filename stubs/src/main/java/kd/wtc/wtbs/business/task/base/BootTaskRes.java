/* Stand-in for the wtbs base module: outcome of booting a task (request id plus business or system error). */
package kd.wtc.wtbs.business.task.base;

public class BootTaskRes {
    private long requestTaskId;
    private boolean bizError;
    private boolean sysError;
    private String bizErrMsg;
    private String sysErrMsg;

    public long getRequestTaskId() { return requestTaskId; }
    public void setRequestTaskId(long requestTaskId) { this.requestTaskId = requestTaskId; }

    public void markBizError(String msg) {
        this.bizError = true;
        this.bizErrMsg = msg;
    }

    public void markSysError(String msg) {
        this.sysError = true;
        this.sysErrMsg = msg;
    }

    public boolean isBizError() { return bizError; }
    public boolean isSysError() { return sysError; }
    public boolean isSuccess() { return !bizError && !sysError; }
    public String getBizErrMsg() { return bizErrMsg; }
    public String getSysErrMsg() { return sysErrMsg; }
}
