/* Stand-in for the wtbs base module: punctuation used when joining messages. */
package kd.wtc.wtbs.common.util;

public final class WTCSymbolMultiLanguageUtil {

    private WTCSymbolMultiLanguageUtil() {
    }

    public static String getColonSymbol() {
        return ":";
    }

    public static String getSemicolonSymbol() {
        return ";";
    }
}
