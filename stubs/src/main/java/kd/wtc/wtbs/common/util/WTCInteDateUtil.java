/* Stand-in for the wtbs base module: formats dates for messages in the system time zone and the user's date format. */
package kd.wtc.wtbs.common.util;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.Date;

import kd.wtc.wtbs.common.helper.WTCAppContextHelper;

public final class WTCInteDateUtil {

    private WTCInteDateUtil() {
    }

    /** The user's date pattern (setting "wtc.user.dateformat", default yyyy-MM-dd). */
    public static String getUserDateFormat() {
        return WTCAppContextHelper.getProjectParams().getString("wtc.user.dateformat", "yyyy-MM-dd");
    }

    /** A formatter for the user's date-time pattern (setting "wtc.user.datetimeformat"). */
    public static SimpleDateFormat getUserDateTimeFormat() {
        return new SimpleDateFormat(WTCAppContextHelper.getProjectParams()
                .getString("wtc.user.datetimeformat", "yyyy-MM-dd HH:mm:ss"));
    }

    public static String formatDateBySysTzAndUserFmt(Date date) {
        return date == null ? "" : new SimpleDateFormat(getUserDateFormat()).format(date);
    }

    public static String formatLocalDateBySysTzAndUserFmt(LocalDate date) {
        return date == null ? "" : formatDateBySysTzAndUserFmt(WTCDateUtils.toDate(date));
    }
}
