/*
 * The time zone an attendance file uses in one schedule interval: the zone record id and number
 * and its offset (timedif) as stored on the zone record.
 */
package kd.wtc.wtes.business.model;

import java.io.Serializable;

public class TimeZone implements Serializable {

    private static final long serialVersionUID = -3050880214329307131L;

    private final int timeDif;

    private final long timeZoneId;

    private final String number;

    public TimeZone(int timeDif, long timeZoneId, String number) {
        this.timeDif = timeDif;
        this.timeZoneId = timeZoneId;
        this.number = number;
    }

    public long getTimeZoneId() {
        return timeZoneId;
    }
}
