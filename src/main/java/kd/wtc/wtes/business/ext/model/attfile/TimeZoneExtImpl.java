/*
 * Extension view of an attendance file's time zone handed to plugins. It wraps the TimeZone;
 * the SDK view declares no members in this build, so nothing is read through it.
 */
package kd.wtc.wtes.business.ext.model.attfile;

import kd.sdk.wtc.wtes.business.tie.model.attfile.TimeZoneExt;
import kd.wtc.wtes.business.model.TimeZone;

public class TimeZoneExtImpl implements TimeZoneExt {

    private final TimeZone timeZone;

    public TimeZoneExtImpl(TimeZone timeZone) {
        this.timeZone = timeZone;
    }

}
