/*
 * Extension view of an attendance file's time zone: id, number and offset.
 */
package kd.wtc.wtes.business.ext.model.attfile;

import kd.sdk.wtc.wtes.business.tie.model.attfile.TimeZoneExt;
import kd.wtc.wtes.business.model.TimeZone;

public class TimeZoneExtImpl implements TimeZoneExt {

    private final TimeZone timeZone;

    public TimeZoneExtImpl(TimeZone timeZone) {
        this.timeZone = timeZone;
    }

    public long getTimeZoneId() {
        return timeZone.getTimeZoneId();
    }

    public String getNumber() {
        return timeZone.getNumber();
    }

    public int getTimeDif() {
        return timeZone.getTimeDif();
    }
}
