/*
 * Loads shift definitions (wtbd_shift) for a set of shift ids and turns every version valid in a
 * date window into a ShiftSpec: its type, rest flag, sessions (work and break, times stored as
 * seconds of the day with a reference day -1/0/1), earliest start and latest end, overtime window
 * and durations. Versions are grouped by "boid" into one timeline per shift.
 */
package kd.wtc.wtes.business.service;

import java.time.LocalDate;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.business.timeseq.TimeSeqBo;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtes.business.executor.common.InitHelper;
import kd.wtc.wtes.business.model.ShiftSession;
import kd.wtc.wtes.business.model.ShiftSpec;
import kd.wtc.wtes.business.model.shift.OutWorkType;
import kd.wtc.wtes.business.util.TimeSeqEntityGenerateUtils;
import kd.wtc.wtes.common.enums.RefDateType;
import kd.wtc.wtes.common.enums.ShiftType;

/**
 * Only static members exist; the private constructor prevents instances.
 */
public final class ShiftService {

    /**
     * The shift entity loaded by getShiftByIds.
     */
    private static final String SHIFT_ENTITY = "wtbd_shift";

    private ShiftService() {
    }

    /**
     * Shift ids of 0 are ignored; a shift with no version in the window has no key.
     */
    public static Map<Long, TimeSeqBo<ShiftSpec>> getShiftByIds(Set<Long> shiftIds, Date startDate, Date endDate) {
        // Null ids are dropped as well as 0, so {0, 12, null} loads only shift 12.
        Set<Long> ids = shiftIds.stream().filter(id -> id != null && id != 0L).collect(Collectors.toSet());
        if (ids.isEmpty()) {
            return Collections.emptyMap();
        }
        // The dates become LocalDate for InitHelper.getHisDyArr, so any time of day in the Date
        // arguments is dropped.
        LocalDate start = WTCDateUtils.toLocalDate(startDate);
        LocalDate end = WTCDateUtils.toLocalDate(endDate);
        DynamicObject[] shifts = InitHelper.getHisDyArr(SHIFT_ENTITY, ids, start, end);
        // The map is sized by the requested ids, but its keys come from the boid of the loaded
        // rows.
        Map<Long, TimeSeqBo<ShiftSpec>> result = new HashMap<>(ids.size());
        // Versions are grouped by boid and each one is converted on its own, so no two versions
        // share session lists.
        Arrays.stream(shifts).collect(Collectors.groupingBy(shift -> shift.getLong("boid")))
                .forEach((boid, versions) -> result.put(boid, TimeSeqBo.ofMultiTimeSeq(
                        versions.stream().map(ShiftService::toShiftSpec).collect(Collectors.toList()))));
        return result;
    }

    /**
     * Maps one shift version row to a ShiftSpec. Every stored time goes through toTime and every
     * reference day through toRef, so out-of-range values are clamped or default to TODAY rather
     * than failing.
     */
    private static ShiftSpec toShiftSpec(DynamicObject shift) {
        List<ShiftSession> workSessions = new ArrayList<>(4);
        List<ShiftSession> breakSessions = new ArrayList<>(4);
        // Rows keep their stored order in each list. Only rows of type BREAK go to breakSessions;
        // every other type is added to workSessions.
        for (DynamicObject row : shift.getDynamicObjectCollection("shiftentry")) {
            OutWorkType type = OutWorkType.of(row.getString("worktype"));
            ShiftSession session = new ShiftSession(toTime(row.getInt("starttime")), toRef(row.getInt("startrefdatetype")),
                    toTime(row.getInt("endtime")), toRef(row.getInt("endrefdatetype")), type,
                    row.getBoolean("ispunchin"), row.getBoolean("ispunchout"));
            (type == OutWorkType.BREAK ? breakSessions : workSessions).add(session);
        }
        // May be null. A null type yields no flex session and is stored on the spec as
        // NORMALSHIFT.
        ShiftType shiftType = ShiftType.from(shift.getString("shifttype"));
        RefDateType firstRef = toRef(shift.getInt("firstrefdatetype"));
        RefDateType lastRef = toRef(shift.getInt("lastrefdatetype"));
        // The earliest and latest times are converted once and used both for the flex session and
        // for the spec's bounds.
        LocalTime earliest = toTime(shift.getInt("earliestshifttime"));
        LocalTime latest = toTime(shift.getInt("latestshifttime"));
        // A flexible shift may be worked anywhere between the earliest start and the latest end.
        List<ShiftSession> flexSessions = shiftType == null || shiftType == ShiftType.NORMALSHIFT
                ? Collections.emptyList()
                : Collections.singletonList(new ShiftSession(earliest, firstRef, latest, lastRef, OutWorkType.WORK, false, false));
        // A value of 0 or below is stored as null, so 0 gives no standard time while 480 stays
        // 480.
        int standardTime = shift.getInt("standardtime");
        // The version's validity range comes from getTimeSeqEntity. The same name is set as both
        // name and chineseName, and the flex session list goes in through setWorkSession.
        return ShiftSpec.withTimeSeq(TimeSeqEntityGenerateUtils.getTimeSeqEntity(shift))
                .shiftType(shiftType == null ? ShiftType.NORMALSHIFT : shiftType)
                .name(shift.getString("name"))
                .chineseName(shift.getString("name"))
                .off(shift.getBoolean("isoff"))
                .offNonPlan(shift.getBoolean("offnonplan"))
                .clockruleId(WTCDynamicObjectUtils.getBaseDataId(shift, "clockrule"))
                .shiftSessions(workSessions)
                .breakSessions(breakSessions)
                .setWorkSession(flexSessions)
                .firstRefDateType(firstRef)
                .earliestShiftTime(earliest)
                .lastRefDateType(lastRef)
                .lastShiftTime(latest)
                .inOtStartRefDateType(toRef(shift.getInt("otstartrefdatetype")))
                .inOtStartTime(toTime(shift.getInt("otstarttime")))
                .inOtEndRefDateType(toRef(shift.getInt("otendrefdatetype")))
                .inOtEndTime(toTime(shift.getInt("otendtime")))
                .workTime(shift.getInt("worktime"))
                .breakTime(shift.getInt("breaktime"))
                .otTime(shift.getInt("ottime"))
                .shiftTime(shift.getInt("shifttime"))
                .effectTimeOfAllDayFlex(shift.getInt("effecttimeofalldayflex"))
                .alldayhour(shift.getBigDecimal("alldayhour"))
                .allday(shift.getBigDecimal("allday"))
                .standardTime(standardTime > 0 ? standardTime : null)
                .build();
    }

    /**
     * Seconds of the day to a time; 86400 (end of day) becomes 23:59:59.
     */
    private static LocalTime toTime(int seconds) {
        // Negative values clamp to midnight, so LocalTime.ofSecondOfDay always gets a value in
        // range; for example, 30600 gives 08:30, -5 gives 00:00 and 90000 gives 23:59:59.
        return seconds >= 86400 ? LocalTime.of(23, 59, 59) : LocalTime.ofSecondOfDay(Math.max(seconds, 0));
    }

    /**
     * Searches the enum linearly for a matching refIndex; an index that matches no constant falls
     * back to TODAY.
     */
    private static RefDateType toRef(int refIndex) {
        for (RefDateType type : RefDateType.values()) {
            if (type.refIndex == refIndex) {
                return type;
            }
        }
        return RefDateType.TODAY;
    }
}
