/* Stand-in for the wtbs base module: a fixed time window (start time on its reference day, end time on its reference day) of a time cut. */
package kd.wtc.wtbs.common.model.common;

import java.io.Serializable;
import java.time.LocalTime;

public class Fixtimeentity implements Serializable {

    private static final long serialVersionUID = 1L;

    private LocalTime begintime;
    private String stagdate;
    private LocalTime endtime;
    private String etagdate;

    public Fixtimeentity(LocalTime begintime, String stagdate, LocalTime endtime, String etagdate) {
        this.begintime = begintime;
        this.stagdate = stagdate;
        this.endtime = endtime;
        this.etagdate = etagdate;
    }

    public LocalTime getBegintime() {
        return begintime;
    }

    public String getStagdate() {
        return stagdate;
    }

    public LocalTime getEndtime() {
        return endtime;
    }

    public String getEtagdate() {
        return etagdate;
    }

}
