/* Stand-in for the wtp module (kd.wtc.wtp): the status texts a quota formula line carries ("effective" / "not effective"). */
package kd.wtc.wtp.business.cumulate.formula;

public enum QTFormulaKDString {
    EFFECT_STR("0", "\u751f\u6548", "Effective"),
    IN_EFFECT_STR("1", "\u5931\u6548", "Invalid");

    private final String status;
    private final String zh;
    private final String en;

    QTFormulaKDString(String status, String zh, String en) {
        this.status = status;
        this.zh = zh;
        this.en = en;
    }

    /**
     * The text in the given language: Chinese for zh*, English otherwise.
     */
    public String loadKDStringByLang(String lang) {
        return lang != null && lang.toLowerCase().startsWith("zh") ? zh : en;
    }

    /**
     * The line business status ("0" effective, "1" invalid) a text in any language stands for, or null.
     */
    public static String statusOf(String text) {
        if (text == null) {
            return null;
        }
        for (QTFormulaKDString value : values()) {
            if (value.zh.equals(text) || value.en.equalsIgnoreCase(text) || value.status.equals(text)) {
                return value.status;
            }
        }
        return null;
    }

    /**
     * The text of a line business status, or null for a status with no text.
     */
    public static String textOf(String status, String lang) {
        for (QTFormulaKDString value : values()) {
            if (value.status.equals(status)) {
                return value.loadKDStringByLang(lang);
            }
        }
        return null;
    }
}
