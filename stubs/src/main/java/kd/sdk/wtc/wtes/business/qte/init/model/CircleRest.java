/* Stand-in for the extension SDK (kd.sdk.wtc): one quota cycle supplied by a cycle-init plugin. */
package kd.sdk.wtc.wtes.business.qte.init.model;

import java.util.Date;

public class CircleRest {
    private Integer index;
    private Date startDate;
    private Date endDate;
    private Integer interval;
    private Integer cirValue;

    public Integer getIndex() {
        return index;
    }

    public void setIndex(Integer index) {
        this.index = index;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public Integer getInterval() {
        return interval;
    }

    public void setInterval(Integer interval) {
        this.interval = interval;
    }

    public Integer getCirValue() {
        return cirValue;
    }

    public void setCirValue(Integer cirValue) {
        this.cirValue = cirValue;
    }
}
