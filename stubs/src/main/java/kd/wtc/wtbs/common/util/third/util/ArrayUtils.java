/* Stand-in for the wtbs base module: null-safe array checks. */
package kd.wtc.wtbs.common.util.third.util;

public final class ArrayUtils {

    private ArrayUtils() {
    }

    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }

    public static boolean isNotEmpty(Object[] array) {
        return !isEmpty(array);
    }
}
