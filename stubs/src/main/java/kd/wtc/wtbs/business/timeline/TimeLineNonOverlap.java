/* Stand-in for the wtbs base module: a timeline whose entries do not overlap, ordered by start date; finds the entry on a date. */
package kd.wtc.wtbs.business.timeline;

import java.io.Serializable;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class TimeLineNonOverlap<T extends AbstractTimeLineInfo> implements Serializable {

    private static final long serialVersionUID = 1L;

    private final List<T> timelineInfos;

    public TimeLineNonOverlap(List<T> timelineInfos) {
        List<T> sorted = new ArrayList<>();
        if (timelineInfos != null) {
            for (T t : timelineInfos) {
                if (t != null && t.getTimeLineInfo() != null) {
                    sorted.add(t);
                }
            }
        }
        sorted.sort(Comparator.comparing(t -> t.getTimeLineInfo().getStartDate(),
                Comparator.nullsFirst(Comparator.naturalOrder())));
        for (int i = 1; i < sorted.size(); i++) {
            TimeLineInfo prev = sorted.get(i - 1).getTimeLineInfo();
            TimeLineInfo cur = sorted.get(i).getTimeLineInfo();
            if (prev.getEndDate() == null || cur.getStartDate() == null || !cur.getStartDate().isAfter(prev.getEndDate())) {
                throw new IllegalArgumentException("overlapping timeline entries: " + prev + ", " + cur);
            }
        }
        this.timelineInfos = Collections.unmodifiableList(sorted);
    }

    /** The entry covering the date, or null. */
    public T getTimelineInfo(LocalDate date) {
        for (T t : timelineInfos) {
            if (t.getTimeLineInfo().contains(date)) {
                return t;
            }
        }
        return null;
    }

    /** All entries, earliest first (read-only). */
    public List<T> getTimelineInfos() {
        return timelineInfos;
    }
}
