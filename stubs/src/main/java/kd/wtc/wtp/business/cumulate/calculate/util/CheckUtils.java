/* Stand-in for the wtp module (kd.wtc.wtp): sign and comparison checks on quota amounts (null counts as zero). */
package kd.wtc.wtp.business.cumulate.calculate.util;

import java.math.BigDecimal;

public final class CheckUtils {
    private CheckUtils() {
    }

    private static BigDecimal nz(BigDecimal v) {
        return v == null ? BigDecimal.ZERO : v;
    }

    public static boolean isPositive(BigDecimal v) {
        return nz(v).signum() > 0;
    }

    public static boolean isNegative(BigDecimal v) {
        return nz(v).signum() < 0;
    }

    public static boolean isNonZero(BigDecimal v) {
        return nz(v).signum() != 0;
    }

    public static boolean isNonZeroNullAble(BigDecimal v) {
        return v != null && v.signum() != 0;
    }

    public static boolean isLarge(BigDecimal a, BigDecimal b) {
        return nz(a).compareTo(nz(b)) > 0;
    }

    public static boolean isLargeEqual(BigDecimal a, BigDecimal b) {
        return nz(a).compareTo(nz(b)) >= 0;
    }

    public static boolean isNotEqual(BigDecimal a, BigDecimal b) {
        return nz(a).compareTo(nz(b)) != 0;
    }
}
