/* Stand-in for the wtbs base module: id and date span [startDate, endDate] of one entry on an HR timeline (null end = open). */
package kd.wtc.wtbs.business.timeline;

import java.io.Serializable;
import java.time.LocalDate;

public class TimeLineInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private final long id;
    private final LocalDate startDate;
    private final LocalDate endDate;

    public TimeLineInfo(long id, LocalDate startDate, LocalDate endDate) {
        this.id = id;
        this.startDate = startDate;
        this.endDate = endDate;
    }

    public long getId() {
        return id;
    }

    public LocalDate getStartDate() {
        return startDate;
    }

    public LocalDate getEndDate() {
        return endDate;
    }

    public boolean contains(LocalDate date) {
        return date != null && (startDate == null || !date.isBefore(startDate))
                && (endDate == null || !date.isAfter(endDate));
    }

    @Override
    public String toString() {
        return "TimeLineInfo{id=" + id + ", " + startDate + ".." + endDate + '}';
    }
}
