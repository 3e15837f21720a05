/*
 * Stand-in for the wtbs base module: builds cycle settings and computes their cycles. A wtbd_cycset row gives
 * name, circleunit (day/week/month/year), cirvalue (units per cycle), count (max cycles, 0 = unbounded), begindate,
 * prostartdate ("A": the start comes from the reference date of the wtbd_cycdateset row, field cycrefdate, looked up
 * in refDateMap), appointdate with weekdate ("1".."7") / monthdate (-1 = last day) / yeardate ("MM-dd"), and
 * assign, assigntype (A/B), assignunit (A/B/C). Cycles run back to back from the start until the end date.
 */
package kd.wtc.wtbs.business.util.duringcycle;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.wtc.wtbs.business.cirenum.AssignTypeEnum;
import kd.wtc.wtbs.business.cirenum.AssignUnitEnum;
import kd.wtc.wtbs.business.cirenum.CircleUnitEnum;
import kd.wtc.wtbs.business.cirenum.WeekLoopDayEnum;
import kd.wtc.wtbs.business.model.CircleConfigVo;
import kd.wtc.wtbs.business.model.CircleRestVo;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;

public class CircleCalHelper {
    private static final int MAX_CYCLES = 100000;

    private CircleCalHelper() {
    }

    /** Config of the cycle setting with its start resolved; fails when no start date can be found. */
    public static CircleConfigVo getAndCheckConfig(DynamicObject cycSet, DynamicObject cycDateSet,
                                                   Map<Long, Date> refDateMap, Date endDate) {
        CircleConfigVo config = getConfigToAccmt(cycSet, cycDateSet, refDateMap, endDate);
        if (config.getBeginDate() == null) {
            throw new KDBizException("cycle setting " + config.getName() + " has no start date");
        }
        if (config.getCircleUnit() == null) {
            throw new KDBizException("cycle setting " + config.getName() + " has no cycle unit");
        }
        return config;
    }

    public static CircleConfigVo getConfigToAccmt(DynamicObject cycSet, DynamicObject cycDateSet,
                                                  Map<Long, Date> refDateMap, Date endDate) {
        CircleConfigVo config = new CircleConfigVo();
        config.setId(cycSet.getLong("id"));
        config.setName(WTCDynamicObjectUtils.getString(cycSet, "name"));
        config.setCircleUnit(CircleUnitEnum.getByNameCode(WTCDynamicObjectUtils.getString(cycSet, "circleunit")));
        Integer cirValue = WTCDynamicObjectUtils.getInteger(cycSet, "cirvalue");
        config.setCirValue(cirValue == null || cirValue < 1 ? 1 : cirValue);
        config.setCount(WTCDynamicObjectUtils.getInteger(cycSet, "count"));
        config.setInterval(WTCDynamicObjectUtils.getInteger(cycSet, "interval"));
        config.setIntervalUnit(CircleUnitEnum.getByNameCode(WTCDynamicObjectUtils.getString(cycSet, "intervalunit")));
        config.setAppointDate(WTCDynamicObjectUtils.getBool(cycSet, "appointdate"));
        config.setWeekDate(WTCDynamicObjectUtils.getString(cycSet, "weekdate"));
        config.setMonthDate(WTCDynamicObjectUtils.getInteger(cycSet, "monthdate"));
        config.setMonth(WTCDynamicObjectUtils.getInteger(cycSet, "month"));
        config.setYearDate(WTCDynamicObjectUtils.getString(cycSet, "yeardate"));
        config.setAssign(WTCDynamicObjectUtils.getBool(cycSet, "assign"));
        config.setAssignType(AssignTypeEnum.getByNameCode(WTCDynamicObjectUtils.getString(cycSet, "assigntype")));
        config.setAssignUnit(AssignUnitEnum.getByNameCode(WTCDynamicObjectUtils.getString(cycSet, "assignunit")));
        config.setSelDate(WTCDynamicObjectUtils.getString(cycSet, "prostartdate"));
        Date begin = WTCDynamicObjectUtils.getDate(cycSet, "begindate");
        if (cycDateSet != null && "A".equals(config.getSelDate())) {
            long refId = WTCDynamicObjectUtils.getBaseDataId(cycDateSet, "cycrefdate");
            config.setBeginDateId(refId);
            Date ref = refDateMap == null ? null : refDateMap.get(refId);
            if (ref != null) {
                begin = ref;
            }
        }
        config.setBeginDate(begin);
        config.setDate(begin);
        config.setEndDate(endDate);
        return config;
    }

    /** The cycles from the start until the end date (or count cycles). */
    public static List<CircleRestVo> getCircleByConfig(CircleConfigVo config) {
        List<CircleRestVo> result = new ArrayList<>(16);
        LocalDate start = WTCDynamicObjectUtils.toLocalDate(config.getBeginDate());
        LocalDate limit = WTCDynamicObjectUtils.toLocalDate(config.getEndDate());
        if (start == null || limit == null || config.getCircleUnit() == null) {
            return result;
        }
        int max = config.getCount() == null || config.getCount() <= 0 ? MAX_CYCLES : config.getCount();
        int index = 1;
        while (!start.isAfter(limit) && index <= max) {
            LocalDate end = cycleEnd(start, config);
            result.add(toVo(config, start, end, index));
            start = end.plusDays(1);
            index++;
        }
        return result;
    }

    static LocalDate cycleEnd(LocalDate start, CircleConfigVo config) {
        int n = config.getCirValue() == null ? 1 : config.getCirValue();
        switch (config.getCircleUnit()) {
            case CIRCLE_UNIT_WEEK:
                if (config.getAppointDate() && WeekLoopDayEnum.getByKey(config.getWeekDate()) != null) {
                    DayOfWeek day = WeekLoopDayEnum.getByKey(config.getWeekDate()).getDayOfWeek();
                    LocalDate first = start;
                    while (first.getDayOfWeek() != day) {
                        first = first.plusDays(1);
                    }
                    return first.plusWeeks(n - 1L);
                }
                return start.plusWeeks(n).minusDays(1);
            case CIRCLE_UNIT_MONTH:
                if (config.getAppointDate() && config.getMonthDate() != null) {
                    LocalDate first = monthDay(start, config.getMonthDate());
                    if (first.isBefore(start)) {
                        first = monthDay(start.plusMonths(1), config.getMonthDate());
                    }
                    return monthDay(first.plusMonths(n - 1L), config.getMonthDate());
                }
                return start.plusMonths(n).minusDays(1);
            case CIRCLE_UNIT_YEAR:
                if (config.getAppointDate() && config.getYearDate() != null && config.getYearDate().matches("\\d{1,2}-\\d{1,2}")) {
                    String[] md = config.getYearDate().split("-");
                    LocalDate first = yearDay(start.getYear(), md);
                    if (first.isBefore(start)) {
                        first = yearDay(start.getYear() + 1, md);
                    }
                    return yearDay(first.getYear() + n - 1, md);
                }
                return start.plusYears(n).minusDays(1);
            default:
                return start.plusDays(n - 1L);
        }
    }

    private static LocalDate monthDay(LocalDate inMonth, int day) {
        int last = inMonth.lengthOfMonth();
        return inMonth.withDayOfMonth(day <= 0 || day > last ? last : day);
    }

    private static LocalDate yearDay(int year, String[] md) {
        LocalDate month = LocalDate.of(year, Integer.parseInt(md[0]), 1);
        return monthDay(month, Integer.parseInt(md[1]));
    }

    private static CircleRestVo toVo(CircleConfigVo config, LocalDate start, LocalDate end, int index) {
        CircleRestVo vo = new CircleRestVo();
        ZoneId zone = ZoneId.systemDefault();
        Date startDate = Date.from(start.atStartOfDay(zone).toInstant());
        vo.setStartDate(startDate);
        vo.setEndDate(Date.from(end.atTime(LocalTime.of(23, 59, 59)).atZone(zone).toInstant()));
        vo.setIndex(index);
        vo.setCirDay(end.toEpochDay() - start.toEpochDay() + 1);
        vo.setCirValue(config.getCirValue());
        vo.setInterval(config.getInterval());
        vo.setCircleUnit(config.getCircleUnit().getNameCode());
        if (config.getIntervalUnit() != null) {
            vo.setIntervalUnit(config.getIntervalUnit().getNameCode());
        }
        vo.setNumber(config.getName());
        vo.setCycSetId(config.getId());
        vo.setAssign(config.getAssign());
        if (config.getAppointDate()) {
            if (config.getCircleUnit() == CircleUnitEnum.CIRCLE_UNIT_WEEK && WeekLoopDayEnum.getByKey(config.getWeekDate()) != null) {
                vo.setAppointEndDate(WeekLoopDayEnum.getByKey(config.getWeekDate()).getName());
            } else if (config.getCircleUnit() == CircleUnitEnum.CIRCLE_UNIT_MONTH) {
                vo.setAppointEndDate(String.valueOf(config.getMonthDate()));
            } else if (config.getCircleUnit() == CircleUnitEnum.CIRCLE_UNIT_YEAR) {
                vo.setAppointEndDate(config.getYearDate());
            }
        }
        if (config.getAssign() && config.getAssignType() != null) {
            vo.setAssignType(config.getAssignType().getNameCode());
            vo.setAssignUnit(config.getAssignUnit() == null ? null : config.getAssignUnit().getNameCode());
            Calendar begin = Calendar.getInstance();
            begin.setTime(startDate);
            Calendar finish = Calendar.getInstance();
            finish.setTime(Date.from(end.atStartOfDay(zone).toInstant()));
            vo.setAssignDate(AssignUnitEnum.getAssignDate(AssignTypeEnum.getDateByType(config.getAssignType(), begin, finish), config));
        }
        return vo;
    }
}
