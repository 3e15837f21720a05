/* Stand-in for the wtbs base module: feature switches, read from the settings (on unless turned off). */
package kd.wtc.wtbs.common.util;

import kd.wtc.wtbs.common.helper.WTCAppContextHelper;

public final class WTCGrayscaleUtils {

    private WTCGrayscaleUtils() {
    }

    /** Attendance formulas (setting "wtc.grayscale.formula.open", default true). */
    public static boolean isFormulaOpen() {
        return Boolean.TRUE.equals(WTCAppContextHelper.getProjectParams().getBoolean("wtc.grayscale.formula.open", true));
    }

    /** Quota formulas (setting "wtc.grayscale.qtformula.open", default true). */
    public static boolean isQTFormulaOpen() {
        return Boolean.TRUE.equals(WTCAppContextHelper.getProjectParams().getBoolean("wtc.grayscale.qtformula.open", true));
    }
}
