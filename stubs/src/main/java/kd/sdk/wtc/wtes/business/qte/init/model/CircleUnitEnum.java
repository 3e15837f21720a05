/* Stand-in for the extension SDK (kd.sdk.wtc): unit of a quota cycle, looked up by the platform's name code. */
package kd.sdk.wtc.wtes.business.qte.init.model;

public enum CircleUnitEnum {
    CIRCLE_UNIT_DAY("day"),
    CIRCLE_UNIT_WEEK("week"),
    CIRCLE_UNIT_MONTH("month"),
    CIRCLE_UNIT_YEAR("year");

    private final String nameCode;

    CircleUnitEnum(String nameCode) {
        this.nameCode = nameCode;
    }

    public String getNameCode() {
        return nameCode;
    }

    /** The unit with this name code, or null when none matches. */
    public static CircleUnitEnum getByNameCode(String nameCode) {
        for (CircleUnitEnum unit : values()) {
            if (unit.nameCode.equals(nameCode)) {
                return unit;
            }
        }
        return null;
    }
}
