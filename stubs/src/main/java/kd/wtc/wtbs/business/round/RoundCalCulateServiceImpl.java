/*
 * Stand-in for the wtbs base module: rounds a value by a rounding rule. Setting mode "A" rounds to the accuracy
 * (function "A" half up, "B" up, "C" down); otherwise the rule's segments apply: the value (with circulate, its
 * decimal part) inside a segment becomes the segment's target value, or stays as it is when the segment keeps the
 * original value.
 */
package kd.wtc.wtbs.business.round;

import java.math.BigDecimal;
import java.math.RoundingMode;

import kd.wtc.wtbs.common.model.evaluation.Round;
import kd.wtc.wtbs.common.model.evaluation.RoundWrapper;

public class RoundCalCulateServiceImpl {
    private static final RoundCalCulateServiceImpl INSTANCE = new RoundCalCulateServiceImpl();

    public static RoundCalCulateServiceImpl getInstance() {
        return INSTANCE;
    }

    public BigDecimal roundCalculate(RoundWrapper wrapper, BigDecimal value) {
        if (wrapper == null || value == null) {
            return value;
        }
        if ("A".equals(wrapper.getSettingMode())) {
            RoundingMode mode = "B".equals(wrapper.getFunctionMode()) ? RoundingMode.UP
                    : "C".equals(wrapper.getFunctionMode()) ? RoundingMode.DOWN : RoundingMode.HALF_UP;
            return value.setScale(Math.max(0, wrapper.getAccuracy()), mode);
        }
        if (wrapper.getRoundList() == null) {
            return value;
        }
        for (Round round : wrapper.getRoundList()) {
            BigDecimal base = round.isCirculate() ? value.setScale(0, RoundingMode.DOWN) : BigDecimal.ZERO;
            BigDecimal part = value.subtract(base);
            if (inSegment(round, part)) {
                return round.isOriginValue() || round.getTargetValue() == null ? value : base.add(round.getTargetValue());
            }
        }
        return value;
    }

    private static boolean inSegment(Round round, BigDecimal part) {
        BigDecimal lower = round.getLowerLimitValue();
        BigDecimal upper = round.getUpperLimitValue();
        boolean aboveLower = lower == null || (round.isContainLower() ? part.compareTo(lower) >= 0 : part.compareTo(lower) > 0);
        boolean belowUpper = upper == null || (round.isContainUpper() ? part.compareTo(upper) <= 0 : part.compareTo(upper) < 0);
        return aboveLower && belowUpper;
    }
}
