/*
 * Preset overtime compensation types, looked up by the number of the compensation type record
 * on an overtime bill: time off in lieu, overtime pay, or no compensation. type is the code kept
 * on the bill time bucket.
 */
package kd.wtc.wtes.business.util;

public enum CompenTypeEnum {

    NONE("1030_S", 0),

    LEAVE("1010_S", 1),

    SALARY("1020_S", 2);

    private final String number;
    private final int type;

    CompenTypeEnum(String number, int type) {
        this.number = number;
        this.type = type;
    }

    public int getType() {
        return type;
    }

    /**
     * The type with the given record number; a missing or unknown number counts as no
     * compensation.
     */
    public static CompenTypeEnum form(String number) {
        for (CompenTypeEnum value : values()) {
            if (value.number.equals(number)) {
                return value;
            }
        }
        return NONE;
    }
}
