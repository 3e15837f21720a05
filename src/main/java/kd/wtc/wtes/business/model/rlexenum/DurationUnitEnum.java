/*
 * Unit of an appointed exception duration, with conversion of a value in that unit to seconds.
 */
package kd.wtc.wtes.business.model.rlexenum;

import java.math.BigDecimal;

public enum DurationUnitEnum {

    UNIT_DAY("day", 0),
    UNIT_HOUR("hour", 3600),
    UNIT_MINUTE("minute", 60),
    UNIT_SECOND("second", 1);

    private final String code;

    private final int seconds;

    DurationUnitEnum(String code, int seconds) {
        this.code = code;
        this.seconds = seconds;
    }

    public String getCode() {
        return code;
    }

    public static DurationUnitEnum getByCode(String code) {
        for (DurationUnitEnum unit : values()) {
            if (unit.code.equals(code)) {
                return unit;
            }
        }
        return null;
    }

    /**
     * The value in seconds; days depend on the shift and give null here, as does an unknown unit.
     */
    public static BigDecimal changeValueToSecond(String code, BigDecimal value) {
        DurationUnitEnum unit = getByCode(code);
        if (unit == null || unit == UNIT_DAY || value == null) {
            return null;
        }
        return value.multiply(BigDecimal.valueOf(unit.seconds));
    }
}
