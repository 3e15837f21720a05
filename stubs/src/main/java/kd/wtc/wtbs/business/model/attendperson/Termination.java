/* Stand-in for the wtbs base module: a termination (departure) of an assignment (hrpi_termination row). */
package kd.wtc.wtbs.business.model.attendperson;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.business.timeline.AbstractTimeLineInfo;
import kd.wtc.wtbs.business.timeline.TimeLineInfo;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;

public class Termination extends AbstractTimeLineInfo {
    private static final long serialVersionUID = 1L;
    private final Date departdate;

    public Termination(TimeLineInfo timeLineInfo, DynamicObject row) {
        super(timeLineInfo);
        this.departdate = WTCDynamicObjectUtils.getDate(row, "departdate");
    }

    public Date getDepartdate() { return departdate; }
}
