/* Stand-in for the wtp module (kd.wtc.wtp): helpers of the quota formulas; the language is the one texts are shown in. */
package kd.wtc.wtp.business.cumulate.formula;

import java.util.Locale;

public final class QTFormulaUtils {
    private QTFormulaUtils() {
    }

    /**
     * The language tag of the current locale, such as zh_CN.
     */
    public static String getLang() {
        Locale locale = Locale.getDefault();
        return locale.getCountry().isEmpty() ? locale.getLanguage() : locale.getLanguage() + "_" + locale.getCountry();
    }
}
