/*
 * Helpers of the overtime time cut. Day tags resolve a time against a date ("Q" the day before,
 * "C" the day after, anything else the date itself). A cut applies on a date when one of its
 * rows' date-range conditions holds there; it splits a bucket at the cut window's start and end,
 * and the part before the start takes the previous day's date type and attribute, the part after
 * the end the next day's, so those parts count as a changed date attribute.
 */
package kd.wtc.wtes.business.executor.common;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import kd.sdk.wtc.wtbs.common.enums.WTCDateRangeSource;
import kd.wtc.wtbs.common.model.common.Fixtimeentity;
import kd.wtc.wtbs.common.util.Tuples;
import kd.wtc.wtes.business.model.ShiftTableSingle;
import kd.wtc.wtes.business.model.access.AccessDto;
import kd.wtc.wtes.business.model.retrieval.BillRetrievalDimensionResult;
import kd.wtc.wtes.business.model.rlotcal.TimeCut;
import kd.wtc.wtes.business.model.rlotcal.TimeCutConfig;
import kd.wtc.wtes.business.service.impl.DateRangeServiceImpl;
import kd.wtc.wtes.business.std.chain.TieContextStd;
import kd.wtc.wtes.business.std.datanode.ITimeBucket;
import kd.wtc.wtes.business.std.datanode.TimeBucket;
import kd.wtc.wtes.business.util.ContextUtil;

public final class CalTimeCutHelper {

    private static final DateRangeServiceImpl DATE_RANGE_SERVICE = new DateRangeServiceImpl();

    private CalTimeCutHelper() {
    }

    /**
     * The time on the tagged day relative to date, or null without a time.
     */
    public static LocalDateTime getLocalDateTime(String dayTag, LocalTime time, LocalDate date) {
        if (time == null || date == null) {
            return null;
        }
        if ("C".equals(dayTag)) {
            return LocalDateTime.of(date.plusDays(1), time);
        }
        if ("Q".equals(dayTag)) {
            return LocalDateTime.of(date.minusDays(1), time);
        }
        return LocalDateTime.of(date, time);
    }

    /**
     * True when the bucket's date attribute is not the chain date's, which is how a cut part is
     * marked.
     */
    public static boolean dateAttributeIsChange(TieContextStd context, ITimeBucket timeBucket) {
        return timeBucket.getDateAttribute() != null
                && !Objects.equals(timeBucket.getDateAttribute(), ContextUtil.getCurrentDateAttribute(context));
    }

    private static boolean holds(TieContextStd context, AccessDto accessDto, ShiftTableSingle shiftTableSingle) {
        return accessDto == null || DATE_RANGE_SERVICE.filterDataNodesWithoutTimeArr(WTCDateRangeSource.OTP, context,
                accessDto, shiftTableSingle, context.getChainDate());
    }

    /**
     * The cut reduced to the rows whose date condition holds on the chain date, or null when none
     * does.
     */
    public static TimeCut isMatcheDate(TieContextStd context, TimeCut timeCut) {
        ShiftTableSingle shiftTableSingle = ContextUtil.getCurrentShiftTable(context);
        List<TimeCutConfig> matched = new ArrayList<>();
        for (TimeCutConfig config : timeCut.getTimeCutConfigs()) {
            if (holds(context, config.getDateConditionAccessDto(), shiftTableSingle)) {
                matched.add(config);
            }
        }
        if (matched.isEmpty()) {
            return null;
        }
        return TimeCut.builder().setId(timeCut.getId()).setNumber(timeCut.getNumber()).setTimeCutConfigs(matched).build();
    }

    /**
     * As isMatcheDate; the retrieval dimensions of the surrounding days do not narrow a cut
     * further.
     */
    public static TimeCut isMatcheDate(TieContextStd context, TimeCut timeCut,
                                       Tuples.Tuple3<BillRetrievalDimensionResult, BillRetrievalDimensionResult, BillRetrievalDimensionResult> retrieval) {
        return isMatcheDate(context, timeCut);
    }

    private static TimeBucket part(TimeBucket timeBucket, LocalDateTime start, LocalDateTime end, LocalDate attributeDate,
                                   ShiftTableSingle shiftTableSingle) {
        TimeBucket copy = timeBucket.clone();
        copy.setStartTime(start);
        copy.setEndTime(end);
        if (attributeDate == null) {
            return copy;
        }
        return copy.toBuilder().parentDataNodes(timeBucket.parentDataNodes())
                .dateType(shiftTableSingle.getDateType(attributeDate))
                .dateAttribute(shiftTableSingle.getDateAttribute(attributeDate)).build();
    }

    /**
     * The bucket split at the cut window; a bucket inside the window is returned whole.
     */
    public static List<TimeBucket> splidTimeBucket(TieContextStd context, TimeBucket timeBucket, TimeCut timeCut) {
        List<TimeBucket> result = new ArrayList<>(3);
        Fixtimeentity window = timeCut.getFixtimeentity();
        LocalDate chainDate = context.getChainDate();
        LocalDateTime cutStart = window == null ? null : getLocalDateTime(window.getStagdate(), window.getBegintime(), chainDate);
        LocalDateTime cutEnd = window == null ? null : getLocalDateTime(window.getEtagdate(), window.getEndtime(), chainDate);
        ShiftTableSingle shiftTableSingle = ContextUtil.getCurrentShiftTable(context);
        LocalDateTime start = timeBucket.getStartTime();
        LocalDateTime end = timeBucket.getEndTime();
        if (cutStart != null && timeCut.isIscutattitemPre() && start.isBefore(cutStart)) {
            LocalDateTime partEnd = end.isBefore(cutStart) ? end : cutStart;
            result.add(part(timeBucket, start, partEnd, chainDate.minusDays(1), shiftTableSingle));
            start = partEnd;
        }
        LocalDateTime middleEnd = end;
        boolean after = cutEnd != null && timeCut.isIscutattitemAfter() && end.isAfter(cutEnd);
        if (after) {
            middleEnd = cutEnd.isAfter(start) ? cutEnd : start;
        }
        if (start.isBefore(middleEnd)) {
            result.add(part(timeBucket, start, middleEnd, null, shiftTableSingle));
        }
        if (after) {
            LocalDateTime partStart = middleEnd.isAfter(start) ? middleEnd : start;
            if (partStart.isBefore(end)) {
                result.add(part(timeBucket, partStart, end, chainDate.plusDays(1), shiftTableSingle));
            }
        }
        return result;
    }
}
