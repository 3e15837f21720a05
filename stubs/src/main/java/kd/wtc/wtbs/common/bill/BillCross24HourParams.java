/* Stand-in for the wtbs base module: whether bills may cross 24 hours and the time window that decides their own date. */
package kd.wtc.wtbs.common.bill;

import java.io.Serializable;

public class BillCross24HourParams implements Serializable {

    private static final long serialVersionUID = 1L;

    private boolean allowCross24HourVa;
    private boolean defByCustomParamsVa;
    private int timeRangeStart;
    private int timeRangeEnd;
    private boolean referenceCurrentDay;

    public BillCross24HourParams() {
    }

    public boolean isAllowCross24HourVa() {
        return allowCross24HourVa;
    }

    public void setAllowCross24HourVa(boolean allowCross24HourVa) {
        this.allowCross24HourVa = allowCross24HourVa;
    }

    public boolean isDefByCustomParamsVa() {
        return defByCustomParamsVa;
    }

    public void setDefByCustomParamsVa(boolean defByCustomParamsVa) {
        this.defByCustomParamsVa = defByCustomParamsVa;
    }

    public int getTimeRangeStart() {
        return timeRangeStart;
    }

    public void setTimeRangeStart(int timeRangeStart) {
        this.timeRangeStart = timeRangeStart;
    }

    public int getTimeRangeEnd() {
        return timeRangeEnd;
    }

    public void setTimeRangeEnd(int timeRangeEnd) {
        this.timeRangeEnd = timeRangeEnd;
    }

    public boolean isReferenceCurrentDay() {
        return referenceCurrentDay;
    }

    public void setReferenceCurrentDay(boolean referenceCurrentDay) {
        this.referenceCurrentDay = referenceCurrentDay;
    }

}
