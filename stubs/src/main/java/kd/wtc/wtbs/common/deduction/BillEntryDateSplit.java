/* Stand-in for the wtbs base module: the part of a leave bill entry that falls on one day. */
package kd.wtc.wtbs.common.deduction;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

public class BillEntryDateSplit implements Serializable {

    private static final long serialVersionUID = 1L;

    private Date date;
    private long entryId;
    private BigDecimal vaTimeDay = BigDecimal.ZERO;
    private BigDecimal vaTimeHour = BigDecimal.ZERO;

    public BillEntryDateSplit() {
    }

    public Date getDate() {
        return date;
    }

    public BillEntryDateSplit setDate(Date date) {
        this.date = date;
        return this;
    }

    public long getEntryId() {
        return entryId;
    }

    public BillEntryDateSplit setEntryId(long entryId) {
        this.entryId = entryId;
        return this;
    }

    public BigDecimal getVaTimeDay() {
        return vaTimeDay;
    }

    public BillEntryDateSplit setVaTimeDay(BigDecimal vaTimeDay) {
        this.vaTimeDay = vaTimeDay;
        return this;
    }

    public BigDecimal getVaTimeHour() {
        return vaTimeHour;
    }

    public BillEntryDateSplit setVaTimeHour(BigDecimal vaTimeHour) {
        this.vaTimeHour = vaTimeHour;
        return this;
    }

}
