/*
 * Loads each person's duty shifts and the shift specifications they reference, and returns them as
 * a `ShiftTable` for the `ROSTER` category. `initData` widens the request range by two days on
 * each side, then stretches it to cover the earliest and latest accounted attendance periods. It
 * also asks for the five days around every period begin date. It fetches duty shifts by attendance
 * file bo ids and loads specs for every shift id they use over the same window. It then regroups
 * the shifts by employee into one date-to-roster map per employee. `init` wraps this: business
 * exceptions become an error exclusion, and any other exception is rethrown. Both `ATT_PERIOD` and
 * `ATT_FILE` must already be in the init map.
 */
package kd.wtc.wtes.business.init;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.wtc.wtbs.business.timeseq.TimeSeqBo;
import kd.wtc.wtbs.business.web.evaluation.EvaluationServiceHelper;
import kd.wtc.wtbs.common.enums.DateAttribute;
import kd.wtc.wtbs.common.lang.WTCBizException;
import kd.wtc.wtbs.common.lang.WTCErrorCodes;
import kd.wtc.wtbs.common.model.common.DateType;
import kd.wtc.wtbs.common.model.evaluation.DutyShift;
import kd.wtc.wtbs.common.model.evaluation.DutyShiftResponse;
import kd.wtc.wtbs.common.model.period.PerAttPeriod;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtes.business.core.TieMsgLevel;
import kd.wtc.wtes.business.core.init.InitParam;
import kd.wtc.wtes.business.core.init.InitParamResult;
import kd.wtc.wtes.business.core.init.TieParamInitializer;
import kd.wtc.wtes.business.model.AttFileCabinet;
import kd.wtc.wtes.business.model.AttFileModel;
import kd.wtc.wtes.business.model.AttPeriodTable;
import kd.wtc.wtes.business.model.Roster;
import kd.wtc.wtes.business.model.ShiftSpec;
import kd.wtc.wtes.business.model.ShiftTable;
import kd.wtc.wtes.business.model.ShiftTableSingle;
import kd.wtc.wtes.business.service.ShiftService;
import kd.wtc.wtes.business.std.TieMessageStd;

/**
 * description: 排班信息的初始化类
 *
 *
 */
public class TieInitializerRoster implements TieParamInitializer {

    private static final Log LOG = LogFactory.getLog(TieInitializerRoster.class);

    /**
     * Turns the local date into a `Date` and moves it by `day` days, where a negative value goes
     * back. It builds both the query window and the extra dates around period starts.
     */
    private Date getINbDay(LocalDate baseLocalDate, int day) {
        Date eachDate = WTCDateUtils.toDate(baseLocalDate);
        return HRDateTimeUtils.addDay(eachDate, day);
    }

    @Override
    public InitParamResult init(InitParam initRequest) {
        try {
            // `initData` does all the work; this wrapper only maps its failures to a result or an
            // exception.
            return this.initData(initRequest);
        } catch (WTCBizException wtcBizException) {
            LOG.info("TieInitializerRoster.wtcBizException.{},{}", wtcBizException.getErrorCode(), wtcBizException.getMessage());
            // The error code may be null, and then only the generic branch below runs, using the
            // exception message.
            if (wtcBizException.getErrorCode()!=null) {
                // The over-max-size case is matched by code string. It returns an exclusion with
                // an `ERROR` message and a localized tip instead of throwing.
                if (WTCErrorCodes.QUERY_OVER_MAX_SIZE.getCode().equals(wtcBizException.getErrorCode().getCode())) {
                    String overMaxSizeTip =  ResManager.loadKDString("该批次档案需要获取的排班信息数据量过大，请缩减核算日期范围，或推迟考勤档案中的“最早允许重算日期”，以减缓数据压力。", "TieInitializerRoster_0", "wtc-wtes-business", new Object[0]);
                    return InitParamResult.exclusion(new TieMessageStd(TieMsgLevel.ERROR, overMaxSizeTip));
                }
            }
            return InitParamResult.exclusion(new TieMessageStd(TieMsgLevel.ERROR, wtcBizException.getMessage()));
        } catch (Exception ex) {
            LOG.warn("TieInitializerRoster.warn", ex);
            throw new KDBizException(ex.getMessage());
        }
    }

    private InitParamResult initData(InitParam initRequest) {
        List<Long> attPersonIds = initRequest.getAttPersonIds();
        AttPeriodTable attPeriodTable = (AttPeriodTable) initRequest.getInitParams().get("ATT_PERIOD");
        // These are the begin dates of the requested persons' periods that fall in the request
        // range. They decide which extra single dates the shift query must include.
        Set<LocalDate> eachPerAttBeginDate = attPeriodTable.getEachPerAttBeginDate(Sets.newHashSet(initRequest.getAttPersonIds()),  initRequest.getStartDate(), initRequest.getEndDate());
        if (LOG.isDebugEnabled()) {
            LOG.debug("TieInitializerRoster init attFile initRequest attPersonIds {},startDate{},endDate{}",
                attPersonIds,
                initRequest.getStartDate(),
                initRequest.getEndDate());
        }

        //变量日期和 根据考勤周期+ 天数组合一个 date集合
        Set<Date> allQueryDate = Sets.newHashSetWithExpectedSize(eachPerAttBeginDate.size());
        // For each begin date D the five dates D-2 to D+2 are added, and the set drops overlaps.
        // Two begin dates two days apart therefore give seven dates, not ten.
        for (LocalDate localDate : eachPerAttBeginDate) {
            allQueryDate.add(getINbDay(localDate, -1));
            allQueryDate.add(getINbDay(localDate, -2));
            allQueryDate.add(getINbDay(localDate, 1));
            allQueryDate.add(getINbDay(localDate, 2));
            allQueryDate.add(WTCDateUtils.toDate(localDate));
        }

        // 排班查询区间前后多取两天
        Date startDate = getINbDay(initRequest.getStartDate(), -2);
        Date endDate = getINbDay(initRequest.getEndDate(), 2);

        // With no accounted period, the widened window's own bounds are used, so the earlier/later
        // choice below leaves it unchanged.
        Optional<PerAttPeriod> optionalMin = attPeriodTable.getAccountMinPeriodBeginDate();
        LocalDate periodStartDate = optionalMin.isPresent()? WTCDateUtils.toLocalDate(optionalMin.get().getAttPeriodStartDate()) : WTCDateUtils.toLocalDate(startDate);
        Optional<PerAttPeriod> optionalMax = attPeriodTable.getAccountMaxPeriodEndDate();
        LocalDate periodEndDate = optionalMax.isPresent() ? WTCDateUtils.toLocalDate(optionalMax.get().getAttPeriodEndDate()) : WTCDateUtils.toLocalDate(endDate);

        Date periodStart = WTCDateUtils.toDate(periodStartDate);
        Date periodEnd = WTCDateUtils.toDate(periodEndDate);

        // Keeping the earlier start and the later end covers both the widened request and the full
        // accounted periods. A request from D to E with a period starting at D-10 gives a start of
        // D-10.
        startDate = periodStart.before(startDate) ? periodStart : startDate;
        endDate = periodEnd.after(endDate) ? periodEnd : endDate;

        Map<Long,List<DutyShift>> shiftDutyMap = new HashMap<>(16);
        // This check runs after the window is built but before any service call. A missing or
        // empty person list returns a `WARNING` exclusion rather than an error.
        if (attPersonIds == null || attPersonIds.isEmpty()) {
            return InitParamResult.exclusion(new TieMessageStd(TieMsgLevel.WARNING, "TieInitializerRoster.init.param is null"));
        }else{
            if (LOG.isDebugEnabled()) {
                LOG.debug("TieInitializerRoster init step 1, allQueryDate size: {}", allQueryDate.size());
            }
            //获取排班数据
            synchronized (initRequest.getStartDate()) {
                List<Long> attFileBoIdList = initRequest.getAttFileBoIdList();
                if (LOG.isDebugEnabled()) {
                    LOG.debug("TieInitializerRoster init step 3, attFileBoIdList size: {}", attFileBoIdList.size());
                }
                // Shifts are fetched by attendance file bo ids, not person ids. The service gets
                // both the continuous window and the extra dates, the latter copied from the set
                // into a list.
                DutyShiftResponse shiftResponse = EvaluationServiceHelper.getDutyShiftByAttFileBoIdWithDateList(attFileBoIdList, startDate, endDate, new ArrayList<>(allQueryDate));
                if (LOG.isDebugEnabled()) {
                    LOG.debug("TieInitializerRoster init step 4, shiftResponse");
                }
                shiftDutyMap = shiftResponse.getDutyShiftMap();
                if (LOG.isDebugEnabled()) {
                    LOG.debug("TieInitializerRoster init step 5, shiftDutyMap");
                }
            }
        }

        //排班读取排班明细搞出时序
        Map<Long, ShiftTableSingle> shiftTableMap = Maps.newHashMapWithExpectedSize(shiftDutyMap.size());
        //sid 查询详细的
        Set<Long> shiftSets = Sets.newHashSetWithExpectedSize(shiftDutyMap.size());
        // Gathers every distinct shift id that any duty shift references, so each spec is loaded
        // once for the whole batch.
        for (List<DutyShift> value : shiftDutyMap.values()) {
            shiftSets.addAll(value.stream().map(DutyShift::getShiftId).collect(Collectors.toSet()));
        }
        if (LOG.isDebugEnabled()) {
            LOG.debug("TieInitializerRoster init step 6, shiftSets:{}", shiftSets);
        }
        // Specs are loaded over the same widened window as the shifts, so they cover every date a
        // roster here can fall on.
        Map<Long, TimeSeqBo<ShiftSpec>> shiftSeqMap = ShiftService.getShiftByIds(shiftSets, startDate, endDate);
        if (LOG.isDebugEnabled()) {
            LOG.debug("TieInitializerRoster init step 7, shiftSeqMap size:{}", shiftSeqMap.size());
        }

        List<DutyShift> list = shiftDutyMap.values().stream().flatMap(Collection::stream).collect(Collectors.toList());
        AttFileCabinet attFileCabinet = (AttFileCabinet) initRequest.getInitParams().get("ATT_FILE");
        // Flattening and then regrouping by employee id merges shifts held under separate response
        // keys into one list per employee, since one person can hold several attendance files.
        Map<Long, List<DutyShift>> map = list.stream().collect(Collectors.groupingBy(dutyShift -> dutyShift.getEmployeeId()));
        //按人员分组，一个人员可能对应多个档案id
        for (Map.Entry<Long, List<DutyShift>> entries : map.entrySet()) {
            List<DutyShift> dutyShiftList = entries.getValue();
            // This is set from each shift in the group, and grouping by employee makes them all
            // equal. A group is never empty, so the `0` start value never reaches the table.
            Long attPerSonId =0L;
            Map<LocalDate, Roster> rosterSpecMap = Maps.newHashMapWithExpectedSize(dutyShiftList.size());

            for (DutyShift dutyShift : dutyShiftList) {
                attPerSonId = dutyShift.getEmployeeId();
                Long attFileBaseBoId = dutyShift.getAttFileBaseBoId();
                long shiftId = dutyShift.getShiftId();
                // Shifts without a file base bo id, or with shift id 0, add nothing to the roster
                // map.
                if (attFileBaseBoId != null && shiftId != 0) {
                    LocalDate rosterLocalDate = WTCDateUtils.toLocalDate(dutyShift.getRosterDate());
                    // A shift is kept only if the cabinet holds a file for this person on the
                    // roster date that matches the shift's base bo id.
                    AttFileModel attFileModel = attFileCabinet.getByAttPersonIdAndDate(attPerSonId,rosterLocalDate,attFileBaseBoId);
                    if(attFileModel==null){
                        continue;
                    }
                    TimeSeqBo<ShiftSpec> shiftSpecTimeSeqBo = shiftSeqMap.get(shiftId);
                    // Per date, a later shift replaces an earlier one unless the stored roster has
                    // type "1" and a non-empty shift sequence. So for two shifts on one date, the
                    // first is kept only if it is type "1" with a shift; otherwise the last one
                    // wins.
                    Roster roster = rosterSpecMap.get(rosterLocalDate);
                    if (null!=roster) {
                        String rosterType = roster.getRosterType();
                        TimeSeqBo<ShiftSpec> temp = roster.getShiftSpecTimeSeqBo();
                        //当日已有类型为1且有班次的排班时不覆盖
                        if ("1".equals(rosterType) && !temp.isEmpty()) {
                            continue;
                        }
                    }
                    DateType dateTypeModel = dutyShift.getDateTypeModel();
                    DateType originDateTypeModel = dutyShift.getOriginDateTypeModel();
                    DateAttribute dateAttribute = dutyShift.getDateAttribute();
                    DateAttribute orginDateAttribute = dutyShift.getOrginDateAttribute();
                    Roster.Builder builder = Roster.with().rosterDate(rosterLocalDate).rosterType(dutyShift.getRosterType())
                        .holiday(dutyShift.getHoliday()).shiftSpecTimeSeqBo(shiftSpecTimeSeqBo);
                    if (dateTypeModel != null) {
                        // The date type is rebuilt with a null in the fifth position. The origin
                        // date type below keeps only its id and number.
                        builder = builder.dateType(DateType.of(dateTypeModel.getId(),
                            dateTypeModel.getNumber(),
                            dateTypeModel.getName(),
                            dateTypeModel.getChineseName(),
                            null,
                            dateTypeModel.getOrmLocaleName()));
                    }
                    if (dateAttribute != null) {
                        builder = builder.dateAttribute(dateAttribute);
                    }
                    if (originDateTypeModel != null) {
                        builder = builder.originDateTypeModel(DateType.of(originDateTypeModel.getId(),originDateTypeModel.getNumber(),null));
                    }
                    if (orginDateAttribute != null) {
                        builder = builder.orginDateAttribute(orginDateAttribute);
                    }
                    // Keyed by roster date, so each employee has at most one roster per day.
                    rosterSpecMap.put(rosterLocalDate, builder.build());
                }
            }
            //set shiftTableSingle
            ShiftTableSingle shiftTableSingle =
                ShiftTableSingle.with().attPersonId(attPerSonId).rosterSpecMap(rosterSpecMap).build();
            shiftTableMap.put(attPerSonId, shiftTableSingle);
        }
        if (LOG.isDebugEnabled()) {
            LOG.debug("TieInitializerRoster init step 8, shiftTableMap size:{}", shiftTableMap.size());
        }

        // 测试用
        LocalDate date =  initRequest.getStartDate() == null ? initRequest.getEndDate() :  initRequest.getStartDate();
        if (!initRequest.getAttPersonIds().isEmpty()) {
            ShiftTableSingle shiftTableSingle = shiftTableMap.get(initRequest.getAttPersonIds().get(0));
            if (shiftTableSingle != null && LOG.isDebugEnabled()) {
                LOG.debug("shiftTableSingle by date, date = {}, ", shiftTableSingle.getShiftSpec(date));
            }
        }
        if (LOG.isDebugEnabled()) {
            LOG.debug("TieInitializerRoster init step 9 end");
        }

        // The result pairs the per-person tables, keyed by employee id, with the full spec map,
        // keyed by shift id.
        return InitParamResult.success(new ShiftTable(shiftTableMap,shiftSeqMap));
    }

    @Override
    public String category() {
        // A fixed category key that this initializer reports with its result.
        return "ROSTER";
    }

}
