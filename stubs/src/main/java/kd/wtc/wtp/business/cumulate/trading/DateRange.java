/* Stand-in for the wtp module (kd.wtc.wtp): a closed date range and the filter for rows whose own range meets it. */
package kd.wtc.wtp.business.cumulate.trading;

import java.util.Date;

import kd.bos.orm.query.QFilter;

public class DateRange {
    private final Date begin;
    private final Date end;

    private DateRange(Date begin, Date end) {
        this.begin = begin;
        this.end = end;
    }

    public static DateRange range(Date begin, Date end) {
        if (begin != null && end != null && begin.after(end)) {
            throw new IllegalArgumentException("begin after end: " + begin + " > " + end);
        }
        return new DateRange(begin, end);
    }

    public Date getBegin() {
        return begin;
    }

    public Date getEnd() {
        return end;
    }

    /**
     * Rows whose [startField, endField] intersects this range, both ends closed:
     * startField &lt;= end and endField &gt;= begin.
     */
    public QFilter getFilterIntersectionLCRC(String startField, String endField) {
        return new QFilter(startField, "<=", end).and(endField, ">=", begin);
    }

    public boolean contains(Date date) {
        return date != null && !date.before(begin) && !date.after(end);
    }
}
