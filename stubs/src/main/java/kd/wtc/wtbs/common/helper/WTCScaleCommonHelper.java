/* Stand-in for the wtbs base module: the configured decimal accuracy of attendance values. */
package kd.wtc.wtbs.common.helper;

public final class WTCScaleCommonHelper {

    private WTCScaleCommonHelper() {
    }

    /** Setting "wtc.accuracy", or the given default scale. */
    public static Integer getWTCAccuracy(int defaultScale) {
        return WTCAppContextHelper.getProjectParams().getInteger("wtc.accuracy", defaultScale);
    }
}
