/* Stand-in for the wtp module (kd.wtc.wtp): the results of all formulas run for one attendance file, or why they failed. */
package kd.wtc.wtp.business.formula.adapt.result;

import java.util.LinkedHashMap;
import java.util.Map;

public class WTCCalResultDetailVO {
    private String paramId;
    private boolean success = true;
    private String errorMsg;
    private String errorTraceInfo;
    private Map<String, WTCCalResultVO> sumResultMap = new LinkedHashMap<>();

    public String getParamId() {
        return paramId;
    }

    public void setParamId(String paramId) {
        this.paramId = paramId;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public String getErrorTraceInfo() {
        return errorTraceInfo;
    }

    public void setErrorTraceInfo(String errorTraceInfo) {
        this.errorTraceInfo = errorTraceInfo;
    }

    public Map<String, WTCCalResultVO> getSumResultMap() {
        return sumResultMap;
    }
}
