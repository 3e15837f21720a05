/* Stand-in for the wtbs base module: string helpers, handed on to commons-lang3. */
package kd.wtc.wtbs.common.util.third.util;

public final class StringUtils {

    private StringUtils() {
    }

    public static boolean isEmpty(CharSequence text) {
        return org.apache.commons.lang3.StringUtils.isEmpty(text);
    }

    public static boolean isNotEmpty(CharSequence text) {
        return org.apache.commons.lang3.StringUtils.isNotEmpty(text);
    }

    public static boolean equals(CharSequence a, CharSequence b) {
        return org.apache.commons.lang3.StringUtils.equals(a, b);
    }

    public static int length(CharSequence text) {
        return org.apache.commons.lang3.StringUtils.length(text);
    }

    public static String join(Iterable<?> parts, String separator) {
        return org.apache.commons.lang3.StringUtils.join(parts, separator);
    }

    public static String join(Iterable<?> parts, char separator) {
        return org.apache.commons.lang3.StringUtils.join(parts, separator);
    }

    public static String join(Object[] parts, String separator) {
        return org.apache.commons.lang3.StringUtils.join(parts, separator);
    }

    public static String join(Object[] parts, char separator) {
        return org.apache.commons.lang3.StringUtils.join(parts, separator);
    }
}
