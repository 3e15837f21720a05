/*
 * Makes the ascription strategy of a time ascription rule for a person's rosters and holidays,
 * or the default one (shift start day on ordinary days and on holidays) when a day has no rule.
 */
package kd.wtc.wtes.business.executor.timeaffiliation.stragegy;

import java.util.Collections;
import java.util.Map;

import kd.wtc.wtes.business.executor.timeaffiliation.model.Holiday;
import kd.wtc.wtes.business.executor.timeaffiliation.model.TimeAscriptionRule;
import kd.wtc.wtes.business.model.ShiftTableSingle;

public final class AscriptionStrategyGenerator {

    private AscriptionStrategyGenerator() {
    }

    public static AscriptionStrategy generateAscriptionStrategy(TimeAscriptionRule rule, ShiftTableSingle shiftTableSingle,
                                                               Map<Long, Holiday> holidayMap) {
        return new AscriptionStrategy(shiftTableSingle, holidayMap, rule.getOrdinaryAscription(), rule.getHolidayAscription());
    }

    public static AscriptionStrategy doGenerate4BeginAndBegin(ShiftTableSingle shiftTableSingle) {
        return new AscriptionStrategy(shiftTableSingle, Collections.emptyMap(),
                TimeAscriptionRule.SHIFT_START_DAY, TimeAscriptionRule.SHIFT_START_DAY);
    }
}
