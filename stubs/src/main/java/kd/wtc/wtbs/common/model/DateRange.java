/* Stand-in for the wtbs base module: a closed date range [begin, end]. */
package kd.wtc.wtbs.common.model;

import java.io.Serializable;
import java.util.Date;

public class DateRange implements Serializable {

    private static final long serialVersionUID = 1L;

    private Date begin;
    private Date end;

    public DateRange() {
    }

    public DateRange(Date begin, Date end) {
        this.begin = begin;
        this.end = end;
    }

    public Date getBegin() {
        return begin;
    }

    public Date getEnd() {
        return end;
    }

    public boolean contains(Date date) {
        return date != null && (begin == null || !date.before(begin)) && (end == null || !date.after(end));
    }
}
