/*
 * Holds schedule roster entries grouped by work schedule id and then by day, and turns them into
 * one roster per day of a person's attendance period for summing. The lookup goes from the
 * person's attendance file on a given day, to the work schedule that file names for that day, to
 * that schedule's day map. It then walks the period day by day, attaching the shift spec from the
 * context to each roster. The map is supplied at construction and handed back to callers through
 * its getter.
 */
package kd.wtc.wtes.business.executor.formula.model;

import java.time.LocalDate;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.wtc.wtbs.common.model.period.PerAttPeriod;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtes.business.attperiod.chain.TieAttPeriodContext;
import kd.wtc.wtes.business.model.AttFileModel;
import kd.wtc.wtes.business.model.ShiftSpec;
import kd.wtc.wtes.business.model.ShiftTable;
import kd.wtc.wtes.business.model.WorkScheduleSimple;
import kd.wtc.wtes.common.util.CollectionUtils;

public class WorkScheduleInitData {
    private static final Log LOG = LogFactory.getLog(WorkScheduleInitData.class);
    /**
     * 班制对应的排班卡片
     * 外层 key: 排班卡片的workSchedule（该字段是bid）
     * 里层 key: 日期
     * 里层 val: 排班卡片
     */
    private Map<Long, Map<Date, WorkScheduleRoster>> workScheduleRosterMap;
    /**
     * The map is stored as passed, without a copy, so later changes made by the caller show
     * through here.
     */
    public WorkScheduleInitData(Map<Long, Map<Date, WorkScheduleRoster>> workScheduleRosterMap) {
        this.workScheduleRosterMap = workScheduleRosterMap;
    }



    /**
     * 按周期获取排班卡片，用于加总
     * @param perAttPeriod
     * @param tiecontext
     * @param date : 某一天的日期,只有年月日，时分秒都是0
     */
    public List<WorkScheduleRoster> getWorkScheduleRosterByPerAttPeriod4Sum(PerAttPeriod perAttPeriod,
                                                                                  TieAttPeriodContext tiecontext, Date date) {
        Date attPeriodStartDate = perAttPeriod.getAttPeriodStartDate();
        Date attPeriodEndDate = perAttPeriod.getAttPeriodEndDate();
        // The loop walks the period from its start date, while the date parameter only picks the
        // attendance file and schedule, so any date that resolves a schedule yields the whole
        // period.
        Date currentDate = attPeriodStartDate;

        // 获取人员档案
        List<WorkScheduleRoster> workScheduleRosterList = Lists.newArrayListWithExpectedSize(10);
        LocalDate localDate = WTCDateUtils.toLocalDate(date);
        AttFileModel attFile = tiecontext.getAttFileCabinet().getByAttPersonIdAndDate(perAttPeriod.getEmployeeId(),
                localDate);
        // A missing attendance file, a missing schedule for that day, or no rosters for that
        // schedule each end early with an empty list.
        if(attFile == null){
            LOG.debug("getWorkScheduleRosterByPerAttPeriod4Sum attFile is null");
            return Collections.emptyList();
        }

        // 人员在卡片的工作班制
        WorkScheduleSimple workSchedule = attFile.getWorkSchedule(localDate);
        if(workSchedule == null){
            LOG.debug("getWorkScheduleRosterByPerAttPeriod4Sum workSchedule is null");
            return Collections.emptyList();
        }
        long workScheduleId = workSchedule.getId();

        //获取排班计划的班制
        Map<Date, WorkScheduleRoster> workScheduleRosterMap = this.workScheduleRosterMap.get(
                workScheduleId );
        if(CollectionUtils.isEmpty(workScheduleRosterMap)){
            LOG.debug("getWorkScheduleRosterByPerAttPeriod4Sum workScheduleRosterMap is empty");
            return Collections.emptyList();
        }
        // Both ends are included, so a period from the 1st to the 3rd gives up to three entries,
        // one for each day that has a roster. Lookup
        // is by Date equality, so the keys must equal the midnight dates built by stepping from
        // the start date with addDays.
        while (currentDate.getTime() <= attPeriodEndDate.getTime()) {
            WorkScheduleRoster workScheduleRoster = workScheduleRosterMap.get( currentDate );
            if (workScheduleRoster == null) {
                currentDate = WTCDateUtils.addDays(currentDate, 1);
                continue;
            }
            long shiftId = workScheduleRoster.getShiftId();
            ShiftSpec shit = tiecontext.getShiftSpecData().getShift( shiftId,WTCDateUtils.toLocalDate( currentDate ));
            // The roster held in the map is changed in place and that same object is added to the
            // list, so a later call overwrites the shift set here.
            workScheduleRoster.setShit(shit);
            workScheduleRosterList.add(workScheduleRoster );
            currentDate = WTCDateUtils.addDays(currentDate, 1);
        }
        return workScheduleRosterList;
    }



    /**
     * 获取班次
     * @param shiftBid , 班次bid
     * @param tiecontext
     * @param localDate : 某一天的日期
     */
    private ShiftSpec getShit(long shiftBid, TieAttPeriodContext tiecontext, LocalDate localDate) {
        // Reads the shift from the context's shift table by bid and day, whereas the loop above
        // uses the context's shift spec data.
        ShiftTable shiftTable = tiecontext.getShiftTable();
        ShiftSpec shiftByBidAndDate = shiftTable.getShiftByBidAndDate(shiftBid, localDate);
        return shiftByBidAndDate;
    }

    /**
     * Returns the map held by this object itself, not a copy.
     */
    public Map<Long, Map<Date, WorkScheduleRoster>> getWorkScheduleRosterMap() {
        return workScheduleRosterMap;
    }

}
