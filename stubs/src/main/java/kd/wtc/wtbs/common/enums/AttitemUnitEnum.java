/* Stand-in for the wtbs base module: units of attendance items (code as stored in wtbd_attitem.unit). */
package kd.wtc.wtbs.common.enums;

public enum AttitemUnitEnum {
    DAY("day"),
    HOUR("hour"),
    MINUTE("minute"),
    SECOND("second"),
    TIMES("times");

    private final String unit;

    AttitemUnitEnum(String unit) {
        this.unit = unit;
    }

    public String getUnit() {
        return unit;
    }

    /** The unit with the code (case-insensitive), or null. */
    public static AttitemUnitEnum of(String unit) {
        for (AttitemUnitEnum e : values()) {
            if (e.unit.equalsIgnoreCase(unit)) {
                return e;
            }
        }
        return null;
    }
}
