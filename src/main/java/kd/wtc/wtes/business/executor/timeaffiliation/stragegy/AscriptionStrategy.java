/*
 * A time ascription applied to a person's rosters: the time of date D runs from begin(D) to
 * begin(D+1). begin(D) is midnight, unless the shift rostered on D-1 crosses midnight; then it is
 * that shift's end (the time stays with D-1, SHIFT_START_DAY) or its start (the time goes to D,
 * SHIFT_END_DAY), by the ascription for holidays or ordinary days as D-1 is one or the other.
 */
package kd.wtc.wtes.business.executor.timeaffiliation.stragegy;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.Collections;
import java.util.Map;

import kd.wtc.wtbs.common.enums.DateAttribute;
import kd.wtc.wtes.business.executor.timeaffiliation.model.Holiday;
import kd.wtc.wtes.business.executor.timeaffiliation.model.TimeAscriptionRule;
import kd.wtc.wtes.business.model.Roster;
import kd.wtc.wtes.business.model.ShiftSpec;
import kd.wtc.wtes.business.model.ShiftTableSingle;
import kd.wtc.wtes.business.std.datanode.TimeBucket;

public class AscriptionStrategy {

    private final ShiftTableSingle shiftTableSingle;

    private final Map<Long, Holiday> holidayMap;

    private final String ordinaryAscription;

    private final String holidayAscription;

    AscriptionStrategy(ShiftTableSingle shiftTableSingle, Map<Long, Holiday> holidayMap,
                       String ordinaryAscription, String holidayAscription) {
        this.shiftTableSingle = shiftTableSingle;
        this.holidayMap = holidayMap == null ? Collections.emptyMap() : holidayMap;
        this.ordinaryAscription = ordinaryAscription;
        this.holidayAscription = holidayAscription;
    }

    boolean isHoliday(LocalDate date) {
        Roster roster = shiftTableSingle.getRoster(date);
        if (roster == null) {
            return false;
        }
        return roster.getDateAttribute() == DateAttribute.HOLIDAY
                || (roster.getHoliday() != null && holidayMap.containsKey(roster.getHoliday()));
    }

    /**
     * Where the time of date begins.
     */
    LocalDateTime begin(LocalDate date) {
        LocalDateTime midnight = date.atStartOfDay();
        LocalDate prevDate = date.minusDays(1);
        ShiftSpec prevShift = shiftTableSingle.getShiftSpec(prevDate);
        if (prevShift == null || prevShift.isOff()) {
            return midnight;
        }
        LocalDateTime prevStart = prevShift.generateShiftStartTime(prevDate);
        LocalDateTime prevEnd = prevShift.generateShiftEndTime(prevDate);
        if (prevStart == null || prevEnd == null || !prevEnd.isAfter(midnight)) {
            return midnight;
        }
        String ascription = isHoliday(prevDate) ? holidayAscription : ordinaryAscription;
        return TimeAscriptionRule.SHIFT_END_DAY.equals(ascription) ? prevStart : prevEnd;
    }

    /**
     * Whether the bucket starts within the time of date.
     */
    boolean belongsTo(LocalDate date, TimeBucket timeBucket) {
        LocalDateTime start = timeBucket.getStartTime();
        return start != null && !start.isBefore(begin(date)) && start.isBefore(begin(date.plusDays(1)));
    }
}
