/* Stand-in for the wtp module (kd.wtc.wtp): the codes formulas use for attendance items. An item
 * is "AI$<boid>", an accumulation item "AC$<boid>"; both count as attendance item codes.
 */
package kd.wtc.wtp.business.formula;

public final class FormulaCalcUtils {
    public static final String ATT_ITEM_PREFIX = "AI$";
    public static final String ACCUMULATION_PREFIX = "AC$";

    private FormulaCalcUtils() {
    }

    public static boolean isAttItemCode(String code) {
        return hasId(code, ATT_ITEM_PREFIX) || hasId(code, ACCUMULATION_PREFIX);
    }

    public static boolean isAccumulationCode(String code) {
        return hasId(code, ACCUMULATION_PREFIX);
    }

    /** The item business id a code names, or null when it names none. */
    public static Long getAttItemBoIdByCode(String code) {
        if (!isAttItemCode(code)) {
            return null;
        }
        return Long.valueOf(code.trim().substring(3));
    }

    private static boolean hasId(String code, String prefix) {
        if (code == null) {
            return false;
        }
        String c = code.trim();
        if (!c.startsWith(prefix) || c.length() == prefix.length()) {
            return false;
        }
        for (int i = prefix.length(); i < c.length(); i++) {
            if (!Character.isDigit(c.charAt(i))) {
                return false;
            }
        }
        return true;
    }
}
