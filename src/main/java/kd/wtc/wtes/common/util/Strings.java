/*
 * String checks: a string is empty when it is null or has no characters.
 */
package kd.wtc.wtes.common.util;

public final class Strings {

    private Strings() {
    }

    public static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    public static boolean isNotEmpty(String value) {
        return !isEmpty(value);
    }
}
