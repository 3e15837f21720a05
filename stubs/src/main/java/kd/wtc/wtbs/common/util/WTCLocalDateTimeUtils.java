/* Stand-in for the wtbs base module: min/max of date-times (null-tolerant). */
package kd.wtc.wtbs.common.util;

import java.time.LocalDateTime;

public final class WTCLocalDateTimeUtils {

    private WTCLocalDateTimeUtils() {
    }

    public static LocalDateTime getMax(LocalDateTime a, LocalDateTime b) {
        if (a == null) {
            return b;
        }
        if (b == null) {
            return a;
        }
        return a.isBefore(b) ? b : a;
    }

    public static LocalDateTime getMin(LocalDateTime a, LocalDateTime b) {
        if (a == null) {
            return b;
        }
        if (b == null) {
            return a;
        }
        return a.isAfter(b) ? b : a;
    }
}
