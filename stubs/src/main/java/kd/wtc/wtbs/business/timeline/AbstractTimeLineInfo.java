/* Stand-in for the wtbs base module: base of models that are entries on an HR timeline. */
package kd.wtc.wtbs.business.timeline;

import java.io.Serializable;

public abstract class AbstractTimeLineInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private final TimeLineInfo timeLineInfo;

    protected AbstractTimeLineInfo(TimeLineInfo timeLineInfo) {
        this.timeLineInfo = timeLineInfo;
    }

    public TimeLineInfo getTimeLineInfo() {
        return timeLineInfo;
    }
}
