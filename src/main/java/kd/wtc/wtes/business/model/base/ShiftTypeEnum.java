/*
 * Kinds of shift periods, told apart by the prefix of the period number: before the shift, work,
 * rest inside the shift and after the shift.
 */
package kd.wtc.wtes.business.model.base;

public enum ShiftTypeEnum {

    BEFORE_SHIFT("BS"),
    WORK("WK"),
    REST("RT"),
    AFTER_SHIFT("AS");

    public final String number_prefix;

    ShiftTypeEnum(String numberPrefix) {
        this.number_prefix = numberPrefix;
    }

    /**
     * The kind whose prefix the number starts with, or null.
     */
    public static ShiftTypeEnum matchByNumber(String number) {
        if (number == null) {
            return null;
        }
        for (ShiftTypeEnum type : values()) {
            if (number.startsWith(type.number_prefix)) {
                return type;
            }
        }
        return null;
    }
}
