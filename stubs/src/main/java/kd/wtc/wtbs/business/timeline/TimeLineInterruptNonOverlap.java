/* Stand-in for the wtbs base module: a non-overlapping timeline that may have gaps (e.g. leave and re-entry). */
package kd.wtc.wtbs.business.timeline;

import java.util.List;

public class TimeLineInterruptNonOverlap<T extends AbstractTimeLineInfo> extends TimeLineNonOverlap<T> {

    private static final long serialVersionUID = 1L;

    public TimeLineInterruptNonOverlap(List<T> timelineInfos) {
        super(timelineInfos);
    }
}
