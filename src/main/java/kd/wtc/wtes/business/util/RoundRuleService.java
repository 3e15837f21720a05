/*
 * Rounds a duration with a rounding rule in the unit of the attendance item it is reported in:
 * the seconds are converted to days (through the shift's day length), hours or minutes, rounded
 * by the platform rounding service, and converted back to seconds.
 */
package kd.wtc.wtes.business.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

import kd.wtc.wtbs.business.round.RoundCalCulateServiceImpl;
import kd.wtc.wtbs.common.enums.AttitemUnitEnum;
import kd.wtc.wtbs.common.model.evaluation.RoundWrapper;
import kd.wtc.wtes.business.model.AttItemSpec;
import kd.wtc.wtes.business.model.ShiftSpec;
import kd.wtc.wtes.common.constants.TimeConstants;

public final class RoundRuleService {

    private static final int SCALE = 10;

    private RoundRuleService() {
    }

    /**
     * A null rule or value returns the value unchanged. Day units need a shift; without one the
     * seconds themselves are rounded.
     */
    public static BigDecimal roundValue(RoundWrapper roundWrapper, BigDecimal seconds, AttItemSpec attItemSpec,
        ShiftSpec shiftSpec) {
        if (roundWrapper == null || seconds == null) {
            return seconds;
        }
        AttitemUnitEnum unit = attItemSpec == null ? null : AttitemUnitEnum.of(attItemSpec.getUnit());
        if (unit == AttitemUnitEnum.DAY && shiftSpec == null) {
            unit = AttitemUnitEnum.SECOND;
        }
        BigDecimal value = toUnit(seconds, unit, shiftSpec);
        BigDecimal rounded = RoundCalCulateServiceImpl.getInstance().roundCalculate(roundWrapper, value);
        return toSeconds(rounded, unit, shiftSpec);
    }

    /** Seconds in the unit: days through the shift's day length, hours or minutes; other units keep seconds. */
    public static BigDecimal toUnit(BigDecimal seconds, AttitemUnitEnum unit, ShiftSpec shiftSpec) {
        if (unit == AttitemUnitEnum.DAY) {
            return shiftSpec.secondsToDays(seconds);
        } else if (unit == AttitemUnitEnum.HOUR) {
            return seconds.divide(TimeConstants.SECOND_OF_ONE_HOUR_DECIMAL, SCALE, RoundingMode.HALF_UP);
        } else if (unit == AttitemUnitEnum.MINUTE) {
            return seconds.divide(TimeConstants.SECOND_OF_ONE_MINUTE_DECIMAL, SCALE, RoundingMode.HALF_UP);
        }
        return seconds;
    }

    /** A value in the unit back in seconds. */
    public static BigDecimal toSeconds(BigDecimal value, AttitemUnitEnum unit, ShiftSpec shiftSpec) {
        if (unit == AttitemUnitEnum.DAY) {
            return shiftSpec.daysToSecondDecimal(value);
        } else if (unit == AttitemUnitEnum.HOUR) {
            return value.multiply(TimeConstants.SECOND_OF_ONE_HOUR_DECIMAL);
        } else if (unit == AttitemUnitEnum.MINUTE) {
            return value.multiply(TimeConstants.SECOND_OF_ONE_MINUTE_DECIMAL);
        }
        return value;
    }
}
