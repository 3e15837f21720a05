/*
 * Gathers the work schedules that apply to persons hired or leaving inside an attendance period,
 * then loads those schedules' daily roster rows and returns them grouped by schedule id and then
 * by work date. init reads the attendance file cabinet, the period table and the person data from
 * the init params. For each file version and each attendance period overlapping that version, it
 * asks HireTerminateUtil for an entry or exit date and records the schedule in force on that day.
 * initWorkSchedule then queries the roster entries of the collected ids over a window that covers
 * both the accounted periods and the requested range.
 */
package kd.wtc.wtes.business.init;

import java.time.LocalDate;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.timeseq.TimeSeqBo;
import kd.wtc.wtbs.common.model.period.PerAttPeriod;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtes.business.core.init.InitParam;
import kd.wtc.wtes.business.core.init.InitParamResult;
import kd.wtc.wtes.business.core.init.TieParamInitException;
import kd.wtc.wtes.business.core.init.TieParamInitializer;
import kd.wtc.wtes.business.executor.formula.model.WorkScheduleInitData;
import kd.wtc.wtes.business.executor.formula.model.WorkScheduleRoster;
import kd.wtc.wtes.business.model.AttFileCabinet;
import kd.wtc.wtes.business.model.AttFileModel;
import kd.wtc.wtes.business.model.AttPeriodTable;
import kd.wtc.wtes.business.model.WorkScheduleSimple;
import kd.wtc.wtes.business.model.attendperson.AttendPersonData;
import kd.wtc.wtes.business.util.HireTerminateUtil;

/**
 * 班次安排
 */
public class TieInitializerWorkSchedule implements TieParamInitializer {
    private static final Log LOG = LogFactory.getLog(TieInitializerWorkSchedule.class);
    /**
     * Bound to the roster entry entity; init runs one query through it.
     */
    private final HRBaseServiceHelper workScheduleEntryHelper = HRBaseServiceHelper.create("wtbd_workscheduleentryq");

    public TieInitializerWorkSchedule() {
    }

    @Override
    public InitParamResult init(InitParam initRequest) throws TieParamInitException {
        Map<String, Object> initParams = initRequest.getInitParams();

        //档案人员id
        AttFileCabinet attFileCabinet = (AttFileCabinet) initParams.get("ATT_FILE");
        Map<Long, List<TimeSeqBo<AttFileModel>>> attFileTimeSeqBoMap = attFileCabinet.getAttFileTimeSeqBoMap();
        //考勤开始日期至考勤结束日期有入离职记录
        Set<Long> workScheduleSet = Sets.newHashSetWithExpectedSize(16);

        //考勤段
        AttPeriodTable attPeriodTable = (AttPeriodTable) initParams.get("ATT_PERIOD");
        AttendPersonData attendPersonData = (AttendPersonData) initParams.get("ATT_PERINFO");

        // Walks every time sequence of every key and every version inside each sequence.
        for (Map.Entry<Long, List<TimeSeqBo<AttFileModel>>> entry : attFileTimeSeqBoMap.entrySet()) {
            List<TimeSeqBo<AttFileModel>> value = entry.getValue();
            for (TimeSeqBo<AttFileModel> attFileModelTimeSeqBo : value) {
                List<AttFileModel> attFileModelList = attFileModelTimeSeqBo.getVersions();

                for (AttFileModel attFileModel : attFileModelList) {
                    long attPersonId = attFileModel.getAttPersonId();
                    //获取人发生档案的考勤段
                    List<PerAttPeriod> perAttPeriodList = attPeriodTable.getPerAttPeriod(attPersonId,
                            attFileModel.getStartDate(), attFileModel.getEndDate());
                    for (PerAttPeriod perAttPeriod : perAttPeriodList) {
                        //考勤开始日期
                        Date attPeriodStartDate = perAttPeriod.getAttPeriodStartDate();
                        //考勤结束日期
                        Date attPeriodEndDate = perAttPeriod.getAttPeriodEndDate();
                        //判断入离职
                        Date date = HireTerminateUtil.getEmpEntryOrOutDateOnPeriod(attendPersonData, attFileModel, attPeriodStartDate, attPeriodEndDate);
                        //若该人员有入离职
                        if (null != date) {
                            // Only the schedule valid on the entry or exit day is kept; a person
                            // with no such date in any period adds no id.
                            WorkScheduleSimple workSchedule = attFileModel.getWorkSchedule(WTCDateUtils.toLocalDate(date));
                            if (workSchedule != null) {
                                workScheduleSet.add(workSchedule.getId());
                            }
                        }

                    }
                }

            }
        }

        WorkScheduleInitData workScheduleInitData = initWorkSchedule(workScheduleSet, initRequest);
        return InitParamResult.success(workScheduleInitData);
    }

    private WorkScheduleInitData initWorkSchedule(Set<Long> workScheduleSet, InitParam initRequest) {
        AttPeriodTable attPeriodTable = (AttPeriodTable) initRequest.getInitParams().get("ATT_PERIOD");
        Optional<PerAttPeriod> optionalMin = attPeriodTable.getAccountMinPeriodBeginDate();
        // The window starts at the earliest accounted period start and falls back to the request
        // start when the table has none; the end is found the same way.
        LocalDate periodStartDate = optionalMin.isPresent() ? WTCDateUtils.toLocalDate(optionalMin.get().getAttPeriodStartDate()) : initRequest.getStartDate();
        Optional<PerAttPeriod> optionalMax = attPeriodTable.getAccountMaxPeriodEndDate();
        LocalDate periodEndDate = optionalMax.isPresent() ? WTCDateUtils.toLocalDate(optionalMax.get().getAttPeriodEndDate()) : initRequest.getEndDate();
        // Widening by min and max makes the window cover both ranges; for example, periods
        // spanning day 1 to day 31 with a request for day 10 to day 40 give day 1 to day 40.
        periodStartDate = periodStartDate.isBefore(initRequest.getStartDate()) ? periodStartDate : initRequest.getStartDate();
        periodEndDate = periodEndDate.isAfter(initRequest.getEndDate()) ? periodEndDate : initRequest.getEndDate();

        LOG.debug("TieInitializerWorkSchedule initWorkSchedule periodStartDate={}, periodEndDate={}", periodStartDate, periodEndDate);
        // Both workdate bounds are inclusive.
        QFilter workScheduleFilter = new QFilter("fid", "in", workScheduleSet)
                .and("workdate", "<=", periodEndDate)
                .and("workdate", ">=", periodStartDate);
        DynamicObject[] entryList = workScheduleEntryHelper.loadDynamicObjectArray(new QFilter[]{workScheduleFilter});
        Map<Long, Map<Date, WorkScheduleRoster>> workScheduleRosterMap = Maps.newHashMapWithExpectedSize(workScheduleSet.size());
        for (DynamicObject dynamicObject : entryList) {
            WorkScheduleRoster workScheduleRoster = new WorkScheduleRoster();
            long id = dynamicObject.getLong("Fid");
            // Rows are grouped per schedule id; a second row with the same id and date replaces
            // the earlier roster in the inner map.
            Map<Date, WorkScheduleRoster> dailyRosterMap = workScheduleRosterMap.computeIfAbsent(id, key -> new HashMap<>(16));
            Date date = dynamicObject.getDate("workdate");
            // The map holds the same object, so the fields set after this put are still seen
            // through it.
            dailyRosterMap.put(date, workScheduleRoster);
            workScheduleRoster.setWorkScheduleId(id);
            workScheduleRoster.setDate(date);
            workScheduleRoster.setDateAttribute(dynamicObject.getString("datepropertyid.name"));
            workScheduleRoster.setDateAttributeCode(dynamicObject.getString("datepropertyid.number"));
            workScheduleRoster.setDateType(dynamicObject.getString("datetype.name"));
            workScheduleRoster.setDateTypeCode(dynamicObject.getString("datetype.number"));
            long shiftId = dynamicObject.getLong("shiftid");
            workScheduleRoster.setShiftId(shiftId);
        }
        return new WorkScheduleInitData(workScheduleRosterMap);
    }

    @Override
    public String category() {
        // The category key under which this initializer's result is registered.
        return "WORK_SCHEDULE";
    }

}
