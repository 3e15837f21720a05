/* Stand-in for the extension SDK (kd.sdk.wtc): event after one quota reference date is resolved; the plugin may replace it. */
package kd.sdk.wtc.wtes.business.qte.refdate;

import java.time.LocalDate;
import java.util.Date;
import java.util.Map;

public class AfterQteResolveRefDateEventArgs {
    private final long personBid;
    private final long attFileBid;
    private final long attFileVid;
    private final LocalDate baseDate;
    private final Long refDateId;
    private final Object initDataExt;
    private final Map<String, Object> initParams;
    private Date refDate;

    public AfterQteResolveRefDateEventArgs(long personBid, long attFileBid, long attFileVid, LocalDate baseDate,
                                           Long refDateId, Date refDate, Object initDataExt, Map<String, Object> initParams) {
        this.personBid = personBid;
        this.attFileBid = attFileBid;
        this.attFileVid = attFileVid;
        this.baseDate = baseDate;
        this.refDateId = refDateId;
        this.refDate = refDate;
        this.initDataExt = initDataExt;
        this.initParams = initParams;
    }

    public long getPersonBid() {
        return personBid;
    }

    public long getAttFileBid() {
        return attFileBid;
    }

    public long getAttFileVid() {
        return attFileVid;
    }

    public LocalDate getBaseDate() {
        return baseDate;
    }

    public Long getRefDateId() {
        return refDateId;
    }

    public Object getInitDataExt() {
        return initDataExt;
    }

    public Map<String, Object> getInitParams() {
        return initParams;
    }

    /** The built-in date (a copy) on entry; a non-null value set by the plugin replaces it. */
    public Date getRefDate() {
        return refDate;
    }

    public void setRefDate(Date refDate) {
        this.refDate = refDate;
    }
}
