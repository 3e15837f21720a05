/* Stand-in for the wtp module (kd.wtc.wtp): the failure of one bill in a batch deduction (bill id, error code, entry data). */
package kd.wtc.wtp.business.cumulate.calculate.model.result;

import java.util.HashMap;
import java.util.Map;

public class MBApplyRes {
    private long id;
    private String errCode;
    private Map<String, Object> errEntryRetData = new HashMap<>();

    public long getId() {
        return id;
    }

    public String getErrCode() {
        return errCode;
    }

    public Map<String, Object> getErrEntryRetData() {
        return errEntryRetData;
    }

    public MBApplyRes() {
    }

    public MBApplyRes(long id, String errCode) {
        this.id = id;
        this.errCode = errCode;
    }
}
