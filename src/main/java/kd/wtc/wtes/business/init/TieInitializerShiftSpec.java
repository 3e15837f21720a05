/*
 * Loads the shifts of the work-schedule rosters (WORK_SCHEDULE, from an earlier group) as version
 * series by shift id, over the run's accounting periods (ATT_PERIOD) or else the run's dates:
 * ShiftSpecData under SHIFT_SPEC, read by the period summary's work-schedule view.
 */
package kd.wtc.wtes.business.init;

import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.wtc.wtbs.common.model.period.PerAttPeriod;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtes.business.core.init.InitParam;
import kd.wtc.wtes.business.core.init.InitParamResult;
import kd.wtc.wtes.business.core.init.TieParamInitializer;
import kd.wtc.wtes.business.executor.formula.model.WorkScheduleInitData;
import kd.wtc.wtes.business.executor.formula.model.WorkScheduleRoster;
import kd.wtc.wtes.business.model.AttPeriodTable;
import kd.wtc.wtes.business.model.ShiftSpecData;
import kd.wtc.wtes.business.service.ShiftService;

/**
 * 班次初始化（期间汇总）
 */
public class TieInitializerShiftSpec implements TieParamInitializer {

    @Override
    public InitParamResult init(InitParam initRequest) {
        WorkScheduleInitData workScheduleInitData = (WorkScheduleInitData) initRequest.getInitParams().get("WORK_SCHEDULE");
        Set<Long> shiftIds = new HashSet<>(16);
        // Collects the shift id of every roster of every person and date. The set drops repeats
        // across persons and dates. Missing WORK_SCHEDULE data leaves the set empty, and the empty
        // set is still passed to ShiftService.
        if (workScheduleInitData != null && workScheduleInitData.getWorkScheduleRosterMap() != null) {
            for (Map<Date, WorkScheduleRoster> rosterMap : workScheduleInitData.getWorkScheduleRosterMap().values()) {
                for (WorkScheduleRoster roster : rosterMap.values()) {
                    shiftIds.add(roster.getShiftId());
                }
            }
        }
        // The window defaults to the run's own start and end dates.
        Date startDate = WTCDateUtils.toDate(initRequest.getStartDate());
        Date endDate = WTCDateUtils.toDate(initRequest.getEndDate());
        AttPeriodTable attPeriodTable = (AttPeriodTable) initRequest.getInitParams().get("ATT_PERIOD");
        // With ATT_PERIOD present, each bound is replaced by the earliest accounting period begin
        // or the latest period end. Each bound falls back separately when its Optional is empty.
        // Example: a run from the 5th to the 20th inside a period from the 1st to the 31st loads
        // shifts for the 1st to the 31st. This replaces the bounds rather than taking the wider of
        // the two, so a period inside the run narrows the window.
        if (attPeriodTable != null) {
            startDate = attPeriodTable.getAccountMinAttPeriodBeginDate().map(PerAttPeriod::getPerAttBeginDate).orElse(startDate);
            endDate = attPeriodTable.getAccountMaxAttPeriodEndDate().map(PerAttPeriod::getPerAttEndDate).orElse(endDate);
        }
        // Loads the version series of the collected shifts over the chosen window and wraps them
        // for lookup by shift id.
        return InitParamResult.success(new ShiftSpecData(ShiftService.getShiftByIds(shiftIds, startDate, endDate)));
    }

    @Override
    public String category() {
        return "SHIFT_SPEC";
    }
}
