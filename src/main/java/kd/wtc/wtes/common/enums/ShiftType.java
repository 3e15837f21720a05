/*
 * Kind of shift: fixed times, fully flexible, or partly flexible.
 */
package kd.wtc.wtes.common.enums;

public enum ShiftType {

    NORMALSHIFT("1"),

    FLEXSHIFT("2"),

    PARFLEXSHIFT("3");

    private final String code;

    ShiftType(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /**
     * The type with the given code, or null for null or an unknown code.
     */
    public static ShiftType from(String code) {
        for (ShiftType value : values()) {
            if (value.code.equals(code)) {
                return value;
            }
        }
        return null;
    }
}
