/*
 * Argument checks for engine wiring: nonNull fails with a NullPointerException naming the missing
 * value, isTrue with an IllegalArgumentException carrying the given message.
 */
package kd.wtc.wtes.common.util;

public final class Assert {

    private Assert() {
    }

    public static <T> T nonNull(T value, String name) {
        if (value == null) {
            throw new NullPointerException(name + " must not be null");
        }
        return value;
    }

    public static void isTrue(boolean expression, String message) {
        if (!expression) {
            throw new IllegalArgumentException(message);
        }
    }
}
