/* Stand-in for the extension SDK (kd.sdk.wtc): event after the quota no-generation cut-off date is resolved; the plugin may replace it. */
package kd.sdk.wtc.wtes.business.qte.gendate;

import java.time.LocalDate;
import java.util.Date;
import java.util.Map;

public class AfterQteNoGenDateEventArgs {
    private final long employeeId;
    private final long attFileBid;
    private final long attFileVid;
    private final String noGenDateType;
    private final LocalDate baseDate;
    private final Object initDataExt;
    private final Map<String, Object> initParams;
    private Date noGenDate;

    public AfterQteNoGenDateEventArgs(long employeeId, long attFileBid, long attFileVid, String noGenDateType,
                                      LocalDate baseDate, Date noGenDate, Object initDataExt, Map<String, Object> initParams) {
        this.employeeId = employeeId;
        this.attFileBid = attFileBid;
        this.attFileVid = attFileVid;
        this.noGenDateType = noGenDateType;
        this.baseDate = baseDate;
        this.noGenDate = noGenDate;
        this.initDataExt = initDataExt;
        this.initParams = initParams;
    }

    public long getEmployeeId() {
        return employeeId;
    }

    public long getAttFileBid() {
        return attFileBid;
    }

    public long getAttFileVid() {
        return attFileVid;
    }

    public String getNoGenDateType() {
        return noGenDateType;
    }

    public LocalDate getBaseDate() {
        return baseDate;
    }

    public Object getInitDataExt() {
        return initDataExt;
    }

    public Map<String, Object> getInitParams() {
        return initParams;
    }

    /** The default date on entry; a non-null value set by the plugin replaces it. */
    public Date getNoGenDate() {
        return noGenDate;
    }

    public void setNoGenDate(Date noGenDate) {
        this.noGenDate = noGenDate;
    }
}
