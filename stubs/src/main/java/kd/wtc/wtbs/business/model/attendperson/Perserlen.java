/* Stand-in for the wtbs base module: service-length dates of an assignment on its timeline (hrpi_perserlen row: firstjoincomdate, joinworktime). */
package kd.wtc.wtbs.business.model.attendperson;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.business.timeline.AbstractTimeLineInfo;
import kd.wtc.wtbs.business.timeline.TimeLineInfo;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;

public class Perserlen extends AbstractTimeLineInfo {
    private static final long serialVersionUID = 1L;
    private final Date firstJoinComDate;
    private final Date joinWorkTime;

    public Perserlen(TimeLineInfo timeLineInfo, DynamicObject row) {
        super(timeLineInfo);
        this.firstJoinComDate = WTCDynamicObjectUtils.getDate(row, "firstjoincomdate");
        this.joinWorkTime = WTCDynamicObjectUtils.getDate(row, "joinworktime");
    }

    public Date getFirstJoinComDate() { return firstJoinComDate; }
    public Date getJoinWorkTime() { return joinWorkTime; }
}
