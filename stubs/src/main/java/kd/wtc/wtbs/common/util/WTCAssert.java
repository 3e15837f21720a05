/* Stand-in for the wtbs base module: argument checks. */
package kd.wtc.wtbs.common.util;

public final class WTCAssert {

    private WTCAssert() {
    }

    public static <T> T nonNull(T value, String name) {
        if (value == null) {
            throw new IllegalArgumentException(name + " must not be null");
        }
        return value;
    }
}
