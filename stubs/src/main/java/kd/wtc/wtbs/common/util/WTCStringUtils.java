/* Stand-in for the wtbs base module: null-safe string helpers. */
package kd.wtc.wtbs.common.util;

import java.util.Collection;

import org.apache.commons.lang3.StringUtils;

public final class WTCStringUtils {

    private WTCStringUtils() {
    }

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence text) {
        return !isEmpty(text);
    }

    public static boolean equals(CharSequence a, CharSequence b) {
        return StringUtils.equals(a, b);
    }

    public static String trim(String text) {
        return text == null ? null : text.trim();
    }

    /** Splits on any of the separator characters, dropping empty parts (null gives an empty array). */
    public static String[] split(String text, String separatorChars) {
        if (text == null) {
            return new String[0];
        }
        return StringUtils.split(text, separatorChars);
    }

    public static String join(Collection<?> parts, String separator) {
        return parts == null ? null : StringUtils.join(parts, separator);
    }

    public static String join(Object[] parts, String separator) {
        return parts == null ? null : StringUtils.join(parts, separator);
    }

    public static String joinOnComma(String... parts) {
        return join(parts, ",");
    }

    public static String joinOnDot(String... parts) {
        return join(parts, ".");
    }
}
