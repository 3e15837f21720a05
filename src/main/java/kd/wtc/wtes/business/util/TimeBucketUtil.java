/*
 * Time bucket helpers: overlap of two time ranges, and the switch choosing the new point-type
 * tables of the pair-time split (WTC parameter "tie.timebucket.runnew", on unless set to false).
 */
package kd.wtc.wtes.business.util;

import java.time.LocalDateTime;

import kd.wtc.wtbs.common.helper.WTCAppContextHelper;

public final class TimeBucketUtil {

    private static final String RUN_NEW_PARAM = "tie.timebucket.runnew";

    private TimeBucketUtil() {
    }

    /**
     * True when [start1, end1) and [start2, end2) share some time; ranges that only touch do not.
     */
    public static boolean hasIntersection(LocalDateTime start1, LocalDateTime end1, LocalDateTime start2,
        LocalDateTime end2) {
        return start1.isBefore(end2) && start2.isBefore(end1);
    }

    public static boolean isRunNew() {
        Object value = WTCAppContextHelper.getWTCParamWithProjectCompat().get(RUN_NEW_PARAM);
        return value == null || !"false".equalsIgnoreCase(String.valueOf(value));
    }
}
