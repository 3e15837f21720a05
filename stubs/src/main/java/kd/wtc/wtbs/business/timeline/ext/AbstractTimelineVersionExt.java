/* Stand-in for the wtbs base module: base of the extension-SDK views of timeline models; holds the entry's timeline info. */
package kd.wtc.wtbs.business.timeline.ext;

import kd.wtc.wtbs.business.timeline.TimeLineInfo;

public abstract class AbstractTimelineVersionExt {

    private final TimeLineInfo timeLineInfo;

    protected AbstractTimelineVersionExt(TimeLineInfo timeLineInfo) {
        this.timeLineInfo = timeLineInfo;
    }
}
