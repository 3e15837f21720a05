/*
 * One period row of an attendance cycle (wtp_attperiodentry): its id and its begin and end date.
 */
package kd.wtc.wtes.business.model;

import java.util.Date;

public class AttPeriodModel {

    private long id;

    private Date startDate;

    private Date endDate;

    public void setId(long id) {
        this.id = id;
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
}
