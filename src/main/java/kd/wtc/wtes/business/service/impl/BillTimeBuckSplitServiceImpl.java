/*
 * Turns attendance bill entry rows (leave rows and rows of a second bill kind) into
 * AttBillTimeBucket time slices by matching each row's dates and times against the employee's
 * roster. Each row runs through doInit, which resets the per-row result list and caches the
 * employee, dates and ShiftTableSingle in instance fields. The row is then routed to one of three
 * paths: lactation leave, exact-time rows (unit type "3"), or half-day and whole-day splitting per
 * date. The day-level methods read and append to those shared fields, so rows must be processed
 * one after another. Rest-day leave ranges also depend on the cross-24-hour parameters and the
 * overtime buckets set through the two public setters, which must be called before splitting.
 */
package kd.wtc.wtes.business.service.impl;

import com.alibaba.fastjson.JSON;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.concurrent.NullableConcurrentHashMap;
import kd.wtc.wtbs.business.bill.BillCommonService;
import kd.wtc.wtbs.common.bill.BillCross24HourParams;
import kd.wtc.wtbs.common.enums.bill.va.SpecialVaTypeEnum;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.model.shift.RefDateType;
import kd.wtc.wtbs.common.util.Tuple;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.wtabm.common.entity.VaLactationTimeStorage;
import kd.wtc.wtbs.wtp.enums.vaplan.BaseSetTimeBreastDayTypeEnum;
import kd.wtc.wtes.business.model.AttBillTimeBucket;
import kd.wtc.wtes.business.model.Roster;
import kd.wtc.wtes.business.model.ShiftSession;
import kd.wtc.wtes.business.model.ShiftSpec;
import kd.wtc.wtes.business.model.ShiftTable;
import kd.wtc.wtes.business.model.ShiftTableSingle;
import kd.wtc.wtes.business.model.shift.OutWorkType;
import kd.wtc.wtes.business.service.IBillTimeBuckSplitService;
import kd.wtc.wtes.business.util.TimeBucketUtil;
import kd.wtc.wtes.common.enums.BillNonPlanEnum;
import kd.wtc.wtes.common.enums.BillTimeBucketType;
import kd.wtc.wtes.common.util.CollectionUtils;

/**
 * description: 单据拆分
 *
 */
public class BillTimeBuckSplitServiceImpl implements IBillTimeBuckSplitService {


    /**
     * Read from system parameters once, when the instance is created, with "1" as the fallback.
     * generateSubEntry compares it with "0" and "2" to choose where regeneration of lactation time
     * buckets begins.
     */
    private final String GENERATE_WAY = WTCAppContextHelper.getSysParams().getString("wtc.wtabm.breastfeedingleave.generateway", "1");

    /**
     * The debug calls below are wrapped in isDebugEnabled checks, so their arguments (including
     * entry-row JSON serialisation) are only built when debug logging is on.
     */
    private static final Log LOG = LogFactory.getLog(BillTimeBuckSplitServiceImpl.class);
    /**
     * Replaced with a new list by doInit for every entry row. All day-level helpers append to it,
     * and splitOneRow returns this same list.
     */
    private List<AttBillTimeBucket> rowSplitResult;
    /**
     * Taken from the bill header by doInit. It tags every bucket built in getVaOptionalBill and
     * getTlOptionalBill and is the key used in calcStartAfterOt.
     */
    private long employeeBoId;
    /**
     * 所属日期
     */
    private LocalDate ascription;
    /**
     * 开始日期
     */
    private LocalDate startDate;
    /**
     * 结束日期
     */
    private LocalDate endDate;

    /**
     * Roster of the current row's employee, looked up by doInit. splitOneRow returns an empty list
     * before any helper runs if it or its roster map is null, so the helpers dereference it
     * without checks.
     */
    private ShiftTableSingle shiftTableSingle;
    /**
     * Shared builder that the half-day and whole-day methods reassign before each use.
     * splitWithOutRest and the lactation path use local builders instead.
     */
    private AttBillTimeBucket.Builder builder;
    /**
     * Overtime buckets keyed by employee id and then roster date, each list sorted by end time. It
     * starts empty, so calcStartAfterOt returns its default until groupOtAttBillTimeBucket has
     * filled it.
     */
    private Map<Long, Map<LocalDate, List<AttBillTimeBucket>>> otAttBillTimeBucketMap = new NullableConcurrentHashMap<>();
    /**
     * Defaults to a fresh parameter object until setBillCross24HourParams replaces it. Only
     * getOffNoPlanTimeRange reads it.
     */
    private BillCross24HourParams billCross24HourParams = new BillCross24HourParams();


    /**
     * Returns the moment with only its seconds field replaced. Minutes, hours and milliseconds are
     * kept. Calendar is lenient by default, so a value above 59 carries over: second 75 gives the
     * next minute plus 15 seconds. A null Integer fails when unboxed.
     */
    public static Date getDate(Date date, Integer second) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.set(Calendar.SECOND,second);
        return cal.getTime();
    }

	/**
	 * Walks every bill and every row of its "entryentity" collection and skips rows that
	 * BillCommonService reports as cancelled. It concatenates the per-row lists in bill order and
	 * then row order, and returns an empty list for empty input.
	 */
	@Override
    public List<AttBillTimeBucket> splitTimeBucket4Bustrip(ShiftTable shiftTable, Iterable<DynamicObject> billSplitList, BillTimeBuckSplitEnum timeBuckSplitEnum) {
        List<AttBillTimeBucket> result = new ArrayList<AttBillTimeBucket>(16);
        for (DynamicObject dynamicObject : billSplitList) {
            DynamicObjectCollection entryEntity = dynamicObject.getDynamicObjectCollection("entryentity");
            for (DynamicObject entryRow : entryEntity) {
              if (BillCommonService.getInstance().checkEntryCancelStatus(entryRow))
                    continue;
                List<AttBillTimeBucket> rowSplitResult = splitOneRow(shiftTable,dynamicObject, entryRow , timeBuckSplitEnum);
                result.addAll(rowSplitResult);
            }
        }
        return result;
    }

    /**
     * A null shift table yields an empty list before doInit runs. In that case the fields keep the
     * previous row's values, but they are not read on this path.
     */
    private List<AttBillTimeBucket> splitOneRow(ShiftTable shiftTable, DynamicObject dynamic, DynamicObject entryRow, BillTimeBuckSplitEnum timeBuckSplitEnum) {
		if (shiftTable == null) return Collections.emptyList();
        //初始化拆单结果、人员、所属日期、开始结束日期和员工排班表
        doInit(shiftTable,dynamic, entryRow, timeBuckSplitEnum);
        // Without a roster for this employee no date can be matched. The row contributes nothing
        // rather than failing in the helpers.
        if(null == shiftTableSingle || null == shiftTableSingle.getRosterSpecMap()){
            return Collections.emptyList();
        }
        // Only the start unit type picks the branch here. For "3" both ends are exact times, while
        // the other codes go through correctUnitType per boundary day.
        String unitType = entryRow.getString(timeBuckSplitEnum.startUnitType);
        // Lactation leave is recognised by its special leave type, whatever its unit type, and has
        // its own splitting rules.
        if (BillTimeBuckSplitEnum.VA_BILL_PRAM == timeBuckSplitEnum && isLactationType(entryRow)) {
            getVaLactationBill(dynamic, entryRow, timeBuckSplitEnum);
        } else if ("3".equals(unitType)) {
            //单据拆分
            switch (timeBuckSplitEnum){
                case VA_BILL_PRAM:
                    LocalDateTime realStartDate = WTCDateUtils.toLocalDateTime(entryRow.getDate(timeBuckSplitEnum.startDate));
                    LocalDateTime realEndDate = WTCDateUtils.toLocalDateTime(entryRow.getDate(timeBuckSplitEnum.endDate));
                    // The scan starts one day early and ends one day late because a shift owned by
                    // the neighbouring date can cross midnight. For example, leave from 01:00 to
                    // 05:00 on day D can fall inside a night shift whose roster date is D-1, and
                    // that date is only tried because the loop starts there.
                    LocalDate start = realStartDate.toLocalDate().plusDays(-1);
                    LocalDate end = realEndDate.toLocalDate().plusDays(1);
                    // The end date is included. Each iteration clips the leave to that date's
                    // sessions or rest range, so a day with no overlap adds nothing.
                    while (!start.isAfter(end)) {
                        getVaOptionalBill(dynamic, entryRow,null, timeBuckSplitEnum,realStartDate,realEndDate,start);
                        start = start.plusDays(1);
                    }
                    break;
                // This kind of exact-time row becomes a single bucket with the bill's own times,
                // without matching against shifts.
                case TL_BILL_PRAM:
                    getTlOptionalBill(dynamic, entryRow, timeBuckSplitEnum);
                    break;
                default:
                    break;
            }
        }else{
            //拆分 首尾两天
            if(LOG.isDebugEnabled()){
                LOG.debug("startDate{},endDate{}",startDate,endDate);
            }
            // The first and last days may be half days. correctUnitType decides for each end
            // whether it counts as half or whole, and the days in between are always whole.
            if(startDate.isEqual(endDate)){
                //同一天直接拆
                splitProcess(dynamic, entryRow, timeBuckSplitEnum, correctUnitType(timeBuckSplitEnum, entryRow, true),startDate);
            }else{
                splitProcess(dynamic, entryRow, timeBuckSplitEnum, correctUnitType(timeBuckSplitEnum,entryRow, true),startDate);
                LocalDate temp = startDate.plusDays(1);
                //按照所属日期去循环排班表(下一日期)的班次
                while (temp.isBefore(endDate)){
                    if(LOG.isDebugEnabled()) {
                        LOG.debug("nowtemp is {}",temp);
                    }
                    getAllDayBill(dynamic, entryRow, timeBuckSplitEnum, temp);
                    temp = temp.plusDays(1); //下一日
                }
                // false selects the end unit type for the last day.
                splitProcess(dynamic, entryRow, timeBuckSplitEnum, correctUnitType(timeBuckSplitEnum,entryRow, false),endDate);
            }
        }
        // The list was created in doInit and filled by whichever branch ran. A row whose dates
        // match no roster therefore returns an empty list.
        return rowSplitResult;
    }

    /**
     * Compares only the "specialvatype" field with the lactation enum value. Other special leave
     * types fall through to the normal unit-type handling.
     */
    private static boolean isLactationType(DynamicObject entryRow) {
        String spVaType = entryRow.getString("specialvatype");
        // 是乳儿类型的特殊假
        return SpecialVaTypeEnum.LACTATION_TYPE.vaType.equals(spVaType);
    }

    /**
     * 修正拆单单位
     */
    private String correctUnitType(BillTimeBuckSplitEnum timeBuckSplitEnum, DynamicObject entryRow, boolean isStart) {
        // Maps a row's start and end unit types to the code used for one boundary day. "0" and "1"
        // are the halves named in splitProcess and "2" is the whole day.
        String startType = entryRow.getString(timeBuckSplitEnum.startUnitType);
        String endType = entryRow.getString(timeBuckSplitEnum.endUnitType);
        String result;
        // On a single-day row, matching codes keep their half, while "0" to "1" or any other
        // mismatch covers the whole day. For example, start "0" and end "1" on the same date gives
        // "2".
        if(startDate.isEqual(endDate)){
            if(startType.equals(endType)){
                result = startType;
            }else{
                result = "2";
            }
        }else {
            // On a multi-day row, a first day that starts with the first half ("0") runs on
            // through the rest of that day, so it becomes whole. Starting with "1" keeps only the
            // second half.
            if (isStart) {
                if ("0".equals(startType)) {
                    result = "2";
                } else {
                    result = startType;
                }
            } else {
                // Likewise, a last day that ends with the second half ("1") was covered from its
                // start, so it becomes whole. Ending with "0" keeps only the first half.
                if ("1".equals(endType)) {
                    result = "2";
                } else {
                    result = endType;
                }
            }
        }
        return result;
    }

    /**
     * Dispatches to the matching day-level builder. Any code other than "0", "1" or "2" falls into
     * the default branch and adds no bucket for that date.
     */
    private void splitProcess(DynamicObject dynamic, DynamicObject entryRow, BillTimeBuckSplitEnum timeBuckSplitEnum, String unitType, LocalDate targetDate){
        //"0" 上班半天, "1" 下班半天, "2" 全天
        switch (unitType){
            case "0":
                getHalfUpDayBill(dynamic, entryRow, timeBuckSplitEnum,targetDate);
                break;
            case "1":
                getHalfDownDayBill(dynamic, entryRow, timeBuckSplitEnum,targetDate);
                break;
            case "2":
                getAllDayBill(dynamic, entryRow, timeBuckSplitEnum,targetDate);
                break;
            default:
                break;
        }
    }
    /**
     * 下班半天
     * @param dynamic              单据
     * @param entryRow             分录
     * @param timeBuckSplitEnum    单据拆分类型
     */
    private void getHalfDownDayBill(DynamicObject dynamic, DynamicObject entryRow, BillTimeBuckSplitEnum timeBuckSplitEnum, LocalDate targetDate) {
        // The target date is the roster date. A date with no roster or no shift spec adds nothing.
        Roster roster = shiftTableSingle.getRoster(targetDate);
        if (Objects.nonNull(roster)) {
            ShiftSpec shiftSpec = roster.getShiftSpec();
            if (shiftSpec == null) return;
            // On an off or non-plan day there are no shift times to cut. A bucket is recorded
            // without start or end times, flagged HALF_DAY and dated to the target date.
            if (shiftSpec.getOffNonPlan()) {
                this.builder = buildBaseInfo(dynamic, entryRow, timeBuckSplitEnum);
                Long id = (Long) entryRow.getPkValue();
                this.builder.rosterDate(targetDate).id(id);
                this.builder.billNonPlanEnum(BillNonPlanEnum.HALF_DAY);
                this.rowSplitResult.add(this.builder.build());
                return;
            }
            // The second half runs from the shift's middle point to its last shift time. For leave
            // it is further cut by splitWithOutRest into working sessions, so breaks are left out.
            if (timeBuckSplitEnum == BillTimeBuckSplitEnum.VA_BILL_PRAM) {
                splitWithOutRest(dynamic, entryRow, timeBuckSplitEnum, targetDate, LocalDateTime.of(
                                shiftSpec.getShiftMiddleRule().getMiddleRefDate() == RefDateType.NEXTDAY ? targetDate.plusDays(1) : targetDate,
                                LocalTime.ofSecondOfDay(shiftSpec.getShiftMiddleRule().getMiddlepoint())
                        ), shiftSpec.getRealLastShiftTime(targetDate),
                        (Long) entryRow.getPkValue());
            } else if (timeBuckSplitEnum == BillTimeBuckSplitEnum.TL_BILL_PRAM) {
                // The TL path records the whole half-day window as one bucket, breaks included.
                this.builder = buildBaseInfo(dynamic, entryRow, timeBuckSplitEnum);
                Long id = (Long) entryRow.getPkValue();
                this.builder.rosterDate(targetDate).id(id);
                // The middle point is stored as seconds of the day and moved to the next day when
                // its reference is NEXTDAY. For example, 46800 gives 13:00, and
                // LocalTime.ofSecondOfDay rejects values outside 0 to 86399.
                LocalDateTime startTime = LocalDateTime.of(
                        shiftSpec.getShiftMiddleRule().getMiddleRefDate() == RefDateType.NEXTDAY ? targetDate.plusDays(1) : targetDate,
                        LocalTime.ofSecondOfDay(shiftSpec.getShiftMiddleRule().getMiddlepoint()));
                this.builder.startTime(startTime).endTime(shiftSpec.getRealLastShiftTime(targetDate));
                this.rowSplitResult.add(this.builder.build());
            }
        }
    }

    /**
     * 上班半天
     *
     * @param dynamic         单据
     * @param entryRow        分录
     * @param timeBuckSplitEnum 单据拆分类型
     */
    private void getHalfUpDayBill(DynamicObject dynamic, DynamicObject entryRow, BillTimeBuckSplitEnum timeBuckSplitEnum, LocalDate targetDate) {
        // Mirrors getHalfDownDayBill for the first half: the earliest shift time up to the middle
        // point.
        Roster roster = shiftTableSingle.getRoster(targetDate);

        if (Objects.nonNull(roster)) {
            ShiftSpec shiftSpec = roster.getShiftSpec();
            if (shiftSpec == null) return;
            // Off or non-plan days again produce a HALF_DAY bucket without times.
            if (shiftSpec.getOffNonPlan()) {
				this.builder = buildBaseInfo(dynamic, entryRow, timeBuckSplitEnum);
                Long id = (Long) entryRow.getPkValue();
				this.builder.rosterDate(targetDate).id(id);
				this.builder.billNonPlanEnum(BillNonPlanEnum.HALF_DAY);
                this.rowSplitResult.add(this.builder.build());
                return;
            }
            if (timeBuckSplitEnum == BillTimeBuckSplitEnum.VA_BILL_PRAM) {
                //上班半天: 从最早上班时间到中间点
                splitWithOutRest(dynamic, entryRow, timeBuckSplitEnum, targetDate, shiftSpec.getRealEarliestShiftTime(targetDate),
                        LocalDateTime.of(
                                shiftSpec.getShiftMiddleRule().getMiddleRefDate() == RefDateType.NEXTDAY ? targetDate.plusDays(1) : targetDate,
                                LocalTime.ofSecondOfDay(shiftSpec.getShiftMiddleRule().getMiddlepoint())
                        ),
                        (Long) entryRow.getPkValue());
            } else if (timeBuckSplitEnum == BillTimeBuckSplitEnum.TL_BILL_PRAM) {
                // The TL bucket spans the whole first-half window, including any break inside it.
                this.builder = buildBaseInfo(dynamic, entryRow, timeBuckSplitEnum);
                //中间点为结束时间, 最早上班时间为开始时间
                Long id = (Long) entryRow.getPkValue();
                this.builder.rosterDate(targetDate).id(id);
                this.builder.endTime(LocalDateTime.of(
                                shiftSpec.getShiftMiddleRule().getMiddleRefDate() == RefDateType.NEXTDAY ? targetDate.plusDays(1) : targetDate,
                                LocalTime.ofSecondOfDay(shiftSpec.getShiftMiddleRule().getMiddlepoint())
                        ))
                        .startTime(shiftSpec.getRealEarliestShiftTime(targetDate));
                this.rowSplitResult.add(this.builder.build());
            }
        }
    }

    /**
     * 全天
     */
    private void getAllDayBill(DynamicObject dynamic, DynamicObject entryRow, BillTimeBuckSplitEnum timeBuckSplitEnum, LocalDate targetDate) {
        // For whole days the window is the earliest to the last shift time of the target date.
        Roster roster = shiftTableSingle.getRoster(targetDate);
        if (Objects.nonNull(roster)) {
            ShiftSpec shiftSpec = roster.getShiftSpec();
            if (shiftSpec == null) return;
            // Off or non-plan days produce an ALL_DAY bucket without times.
            if (shiftSpec.getOffNonPlan()) {
                this.builder = buildBaseInfo(dynamic, entryRow, timeBuckSplitEnum);
				this.builder.billNonPlanEnum(BillNonPlanEnum.ALL_DAY);
                Long id = (Long) entryRow.getPkValue();
				this.builder.rosterDate(targetDate).id(id).vaBillDyn(dynamic);
                this.rowSplitResult.add(this.builder.build());
                return;
            }
            // Leave is cut by sessions, so a 09:00–18:00 day with a 12:00–13:00 break yields
            // 09:00–12:00 and 13:00–18:00.
            if (timeBuckSplitEnum == BillTimeBuckSplitEnum.VA_BILL_PRAM) {
                splitWithOutRest(dynamic, entryRow, timeBuckSplitEnum, targetDate,
                        shiftSpec.getRealEarliestShiftTime(targetDate),
                        shiftSpec.getRealLastShiftTime(targetDate),
                        (Long) entryRow.getPkValue());
            } else if (timeBuckSplitEnum == BillTimeBuckSplitEnum.TL_BILL_PRAM) {
                // A TL whole day is a single bucket from earliest to last shift time.
                this.builder = buildBaseInfo(dynamic, entryRow, timeBuckSplitEnum);
                Long id = (Long) entryRow.getPkValue();
                this.builder.rosterDate(targetDate).id(id);
                LocalDateTime startTime = shiftSpec.getRealEarliestShiftTime(targetDate);
                this.builder.startTime(startTime).endTime(shiftSpec.getRealLastShiftTime(targetDate));
                this.rowSplitResult.add(this.builder.build());
            }
        }
    }

    /**
     * 无休息的拆单, 单据的开始时间和结束时间, 换算拆成多条时间桶.
     * 比较开始/结束日期和每天的班次信息, 换算相交的在规则时间的时间区间.
     *
     * @param dynamic         单据主信息
     * @param entryRow        单据entryRow
     * @param timeBuckSplitEnum    单据类型和职责接口适配
     * @param targetDate      对应拆分模板中的日期
     * @param start           早
     * @param end             晚
     * @param id              单据对应的table id
     */
    private void splitWithOutRest(DynamicObject dynamic, DynamicObject entryRow, BillTimeBuckSplitEnum timeBuckSplitEnum, LocalDate targetDate, LocalDateTime start, LocalDateTime end, Long id) {
        // Callers only reach this after confirming the roster and shift spec exist for targetDate,
        // because neither is null-checked here.
        Roster roster = shiftTableSingle.getRoster(targetDate);
        ShiftSpec shiftSpec = roster.getShiftSpec();
        // The sessions are copied into a LinkedList, so get(index) walks the list on each step.
        LinkedList<ShiftSession> shiftSessions = new LinkedList<>(shiftSpec.getShiftSessions());
        if (CollectionUtils.isEmpty(shiftSessions)) { // 排班表分段不应该为空
            if (LOG.isDebugEnabled()) {
                LOG.debug("shiftSessions is empty,\u5355\u636e\u4e0d\u62c6\u5bf9\uff0c entryRow:{}", SerializationUtils.toJsonString(entryRow));
            }
            return;
        }
        // Assumes the sessions are in time order, because the loop stops at the first working
        // session that starts at or after end.
        for (int index = 0; index < shiftSessions.size(); index++) {
            ShiftSession shiftSession = shiftSessions.get(index);
            LocalDateTime absoluteShiftStartDate = shiftSession.getAbsoluteShiftStartDate(targetDate);
            LocalDateTime absoluteShiftEndDate = shiftSession.getAbsoluteShiftEndDate(targetDate);
            //  结束时间不晚于该段上班时间, 说明后续班次时间段没有可以对应的时间, 直接退出
            if (shiftSession.getOutWorkType() != OutWorkType.BREAK && absoluteShiftEndDate.isAfter(start)) {
                // A session starting at or after end, and every later one, cannot overlap the
                // window, so the method stops here.
                if(!absoluteShiftStartDate.isBefore(end)){
                    return;
                }
                // Clips the session to the window: the later of the two starts and the earlier of
                // the two ends.
                LocalDateTime startTime = absoluteShiftStartDate.isBefore(start) ? start : absoluteShiftStartDate;
                LocalDateTime endTime = absoluteShiftEndDate.isAfter(end) ? end : absoluteShiftEndDate;
                AttBillTimeBucket.Builder billTimeBucketBuilder = buildBaseInfo(dynamic, entryRow, timeBuckSplitEnum);
				billTimeBucketBuilder.rosterDate(targetDate).id(id).startTime(startTime).endTime(endTime);
                rowSplitResult.add(billTimeBucketBuilder.build());
            }
        }
    }

    /**
     * 初始化开始时间，结束时间
     */
    private void doInit(ShiftTable shiftTable, DynamicObject dynamic, DynamicObject entryRow, BillTimeBuckSplitEnum timeBuckSplitEnum) {
        // Must run first for each row. It resets the result list and reloads every field the
        // helpers read.
        this.rowSplitResult = new ArrayList<>(16); // 拆单结果集
        // The employee comes from the bill header through the field name held by the split enum.
        this.employeeBoId = dynamic.getLong(timeBuckSplitEnum.employeeBoId);
        //所属日期
        Object date = entryRow.get(timeBuckSplitEnum.ownDate);
        // The owning date is optional on the row. It is only used as the roster date of the TL
        // bucket.
        this.ascription = date != null ? WTCDateUtils.toLocalDate((Date) date) : null;
        //开始和结束日期
        this.startDate = WTCDateUtils.toLocalDate(entryRow.getDate(timeBuckSplitEnum.startDate));
        this.endDate = WTCDateUtils.toLocalDate(entryRow.getDate(timeBuckSplitEnum.endDate));
        //员工排班表
        this.shiftTableSingle = shiftTable.getByAttPersonId(employeeBoId);
    }

    /**
     * 按所属日拆分休假时间段:
     * 休息日按当天休息时间范围截取, 否则按班次时段拆分
     */
    private void getVaOptionalBill(DynamicObject dynamic, DynamicObject entryRow, DynamicObject subEntryRow,
                                   BillTimeBuckSplitEnum timeBuckSplitEnum,LocalDateTime realStartDate,LocalDateTime realEndDate,LocalDate ascription) {
        // Here the parameter named ascription is the roster date being tried, not the field of the
        // same name, and each call adds at most the overlap for that one date.
        Roster roster = shiftTableSingle.getRoster(ascription);
        if (Objects.nonNull(roster)) {
            ShiftSpec shiftSpec = roster.getShiftSpec();
            if (shiftSpec == null) return;
            Long pkValue = (Long) entryRow.getPkValue();
            AttBillTimeBucket.Builder builder =
                AttBillTimeBucket.with()
                    .employeeId(employeeBoId) //人员id
                    .vaBillDyn(dynamic) //动态对象
                    .entryRowDy(entryRow) //分录
                    .billId(((Long)dynamic.getPkValue())) //单据id
                    .billTypeBig("VA") //类型
                    .id(pkValue) //分录id
                    .number(dynamic.getString("billno"))
                    .rosterDate(ascription) //所属日期
                    .billType(entryRow.getLong(timeBuckSplitEnum.billType))
                    .type(BillTimeBucketType.BILL_ONE_SHIFT)
                    ; //时间类型

            // Rest days have no sessions to follow. The leave is instead clipped to the effective
            // rest range of the date.
            if (shiftSpec.getOffNonPlan()) {
                //休息不需要拆分, 直接判断请假时间范围是否在休息时间范围内
                Tuple<LocalDateTime, LocalDateTime> offNoPlanTimeRangeEff = getOffNoPlanTimeRangeEff(ascription);
                LocalDateTime realEarliestShiftTime = offNoPlanTimeRangeEff.getKey(); //获取当天开始时间
                LocalDateTime realLastShiftTime = offNoPlanTimeRangeEff.getValue(); //获取当天结束时间

                // An empty range is skipped, which happens when the neighbouring shifts squeeze it
                // to nothing. So is leave that does not overlap the range.
                if(realEarliestShiftTime.isBefore(realLastShiftTime) && TimeBucketUtil.hasIntersection(realStartDate, realEndDate,
                        realEarliestShiftTime,
                        realLastShiftTime)){
                    LocalDateTime realStart = realStartDate; //获取开始时间
                    LocalDateTime realEnd = realEndDate; //获取结束时间

                    // Clips to the range. For example, with a rest range of 00:00–24:00 and leave
                    // from 20:00 the day before to 10:00, the bucket for this date is 00:00–10:00.
                    if(realStartDate.isBefore(realEarliestShiftTime)){
                        realStart = realEarliestShiftTime;
                    }
                    if (realEndDate.isAfter(realLastShiftTime)) {
                        realEnd = realLastShiftTime;
                    }
                    rowSplitResult.add(builder.endTime(realEnd).startTime(realStart).build());
                }
            } else {
                // Working days pass the exact leave bounds, so each session is clipped to the
                // leave itself.
                splitWithOutRest(dynamic, entryRow, timeBuckSplitEnum, ascription, realStartDate,realEndDate, pkValue);
            }
        }
    }

    /**
     * 获取当天休息 / 值班的请假有效时间段,
     * 按前一天跨天班次的结束时间和后一天班次的开始时间截取.
     * @param ascription
     * @return  key 开始时间, value是结束时间
     */
    private Tuple<LocalDateTime, LocalDateTime> getOffNoPlanTimeRangeEff(LocalDate ascription) {
        // Starts from the raw range of getOffNoPlanTimeRange and then narrows it from both sides
        // with the neighbouring working shifts.
        Tuple<LocalDateTime, LocalDateTime> timeRange = getOffNoPlanTimeRange(ascription);

        LocalDateTime realEarliestShiftTime = timeRange.getKey(); //获取开始时间
        LocalDateTime realLastShiftTime = timeRange.getValue(); //获取当天结束时间

        // 往前取, 判断是否跟今天的跨天范围有相交
        LocalDate prevAscription = ascription.plusDays(-1);
        Roster prevRoster = shiftTableSingle.getRoster(prevAscription);
        if (prevRoster != null) {
            ShiftSpec prevShiftSpec = prevRoster.getShiftSpec();
            // Only a previous-day working shift whose last time falls on the next day can reach
            // into today. Its last time is then placed on today's date.
            if (prevShiftSpec != null && !prevShiftSpec.getOffNonPlan() && kd.wtc.wtes.common.enums.RefDateType.NEXTDAY == prevShiftSpec.getLastRefDateType()) {
                // 获取它的最后一个班次, 做为开始日期的边界
                LocalDateTime localDateTime = ascription.atTime(prevShiftSpec.getLastShiftTime());
                // The bound can only move later. For example, a shift ending at 02:00 today moves
                // a 00:00 start to 02:00.
                if (localDateTime.isAfter(realEarliestShiftTime)) {
                    // 假如相交, 则取昨天班次的结束时间做为今天休息的开始
                    realEarliestShiftTime = localDateTime;
                }
            }
        }

        // 往后取, 判断是否跟第二天的班次有相交
        LocalDate nextDate = ascription.plusDays(1);
        Roster nextRoster = shiftTableSingle.getRoster(nextDate);
        if (nextRoster != null) {
            ShiftSpec nextShiftSpec = nextRoster.getShiftSpec();
            // Any working shift on the next day bounds the end. Its earliest time is always placed
            // on the next date, and the bound can only move earlier, which matters when the raw
            // end runs past the next midnight.
            if (nextShiftSpec != null && !nextShiftSpec.getOffNonPlan()) {
                // 获取它的第一个班次, 做为结束日期的边界
                LocalDateTime localDateTime = nextDate.atTime(nextShiftSpec.getEarliestShiftTime());
                if (localDateTime.isBefore(realLastShiftTime)) {
                    realLastShiftTime = localDateTime;
                }
            }
        }

        return new Tuple<>(realEarliestShiftTime, realLastShiftTime);
    }

    /**
     * 获取当天休息 / 值班的请假时间段
     *
     * @param dutyDate
     * @return key 开始时间, value是结束时间
     */
    private Tuple<LocalDateTime, LocalDateTime> getOffNoPlanTimeRange(LocalDate dutyDate) {
        // 1. 00:00 - 24:00的时间段
        LocalDateTime dayStart = dutyDate.atStartOfDay();

        // Without cross-24-hour leave, or when it is defined by custom parameters, the range is
        // the plain calendar day, from midnight to the next midnight.
        LocalDateTime startDateTime = dayStart;
        LocalDateTime endDateTime = dayStart.plusDays(1);

        if (billCross24HourParams.isAllowCross24HourVa() && !billCross24HourParams.isDefByCustomParamsVa()) {
            // 开启跨天, 并从参数中获取了休息 / 值班的跨天的时间
            int timeRangeStart = billCross24HourParams.getTimeRangeStart();
            int timeRangeEnd = billCross24HourParams.getTimeRangeEnd();

            // 2. 开始时间按参数偏移
            startDateTime = dayStart.plusSeconds(timeRangeStart);
            //开始时间不早于前一天最后一个加班时间桶的结束时间
            startDateTime = calcStartAfterOt(dutyDate, startDateTime);

            //参考当天时, 结束时间从当天零点计算
            if (billCross24HourParams.isReferenceCurrentDay()) {
                // When the end refers to the current day, a non-positive timeRangeEnd keeps the
                // next midnight, and a positive one is counted from this day's midnight.
                if (timeRangeEnd > 0) {
                    endDateTime = dayStart.plusSeconds(timeRangeEnd);
                }
            } else {
                // 3. 否则结束时间从第二天零点计算
                endDateTime = endDateTime.plusSeconds(timeRangeEnd);
            }
            return new Tuple<>(startDateTime, endDateTime);
        } else {
            return new Tuple<>(startDateTime, endDateTime);
        }
    }

    /**
     * 开始时间取默认开始时间与前一天最后一个加班时间桶结束时间中较晚者
     */
    private LocalDateTime calcStartAfterOt(final LocalDate dutyDate, final LocalDateTime defaultStart) {
        // Keeps rest-day leave from starting inside overtime recorded for the previous roster
        // date. Without overtime data the default start is returned.
        if (WTCCollections.isEmpty(otAttBillTimeBucketMap)) {
            return defaultStart;
        }
        Map<LocalDate, List<AttBillTimeBucket>> employeeBucketMap = otAttBillTimeBucketMap.get(employeeBoId);
        if (!WTCCollections.isNotEmpty(employeeBucketMap)) {
            return defaultStart;
        }

        LocalDate preDutyDate = dutyDate.plusDays(-1);

        List<AttBillTimeBucket> attBillTimeBuckets = employeeBucketMap.get(preDutyDate);
        if (!WTCCollections.isNotEmpty(attBillTimeBuckets)) {
            return defaultStart;
        }

        // Each list was sorted by end time in groupOtAttBillTimeBucket, so its last element has
        // the latest end. For example, overtime ending at 01:30 moves a 00:00 start to 01:30.
        LocalDateTime lastOtEndTime = attBillTimeBuckets.get(attBillTimeBuckets.size() - 1).getEndTime();
        return lastOtEndTime.isAfter(defaultStart) ? lastOtEndTime : defaultStart;
    }
    /**
     * 按单据开始结束时间直接生成时间桶
     */
    private void getTlOptionalBill(DynamicObject dynamic, DynamicObject entryRow,
                                   BillTimeBuckSplitEnum timeBuckSplitEnum) {
        // The bucket carries the row's exact start and end times and the owning date taken in
        // doInit, without any roster lookup.
        LocalDateTime realStartDate = WTCDateUtils.toLocalDateTime(entryRow.getDate(timeBuckSplitEnum.startDate));
        LocalDateTime realEndDate = WTCDateUtils.toLocalDateTime(entryRow.getDate(timeBuckSplitEnum.endDate));
        AttBillTimeBucket build = AttBillTimeBucket.with()
            .employeeId(employeeBoId) //人员id
          	.billId(((Long)dynamic.getPkValue()))
          	.billTypeBig("BT") //类型
            .endTime(realEndDate)
            .id(((Long)entryRow.getPkValue()))
            .number(dynamic.getString("billno")) //单号
            .rosterDate(ascription)
            .startTime(realStartDate)
            .billType(entryRow.getLong(timeBuckSplitEnum.billType))
            .vaBillDyn(dynamic) //动态对象
            .type(BillTimeBucketType.BILL_ONE_SHIFT) //时间类型
            .entryRowDy(entryRow)
            .build();
        rowSplitResult.add(build);
    }

    /**
     * Gives a builder with the identity fields shared by every bucket. Callers add the roster
     * date, times or non-plan flag, and the big type is "BT" only for TL_BILL_PRAM, otherwise
     * "VA".
     */
    private AttBillTimeBucket.Builder buildBaseInfo(DynamicObject dynamic, DynamicObject entryRow, BillTimeBuckSplitEnum timeBuckSplitEnum) {
        return AttBillTimeBucket.with().employeeId(dynamic.getLong(timeBuckSplitEnum.employeeBoId))
            .billId(((Long)dynamic.getPkValue()))
          	.billTypeBig(BillTimeBuckSplitEnum.TL_BILL_PRAM == timeBuckSplitEnum ? "BT" : "VA")
            .id(((Long)entryRow.getPkValue()))
            .number(dynamic.getString("billno"))
            .billType(entryRow.getLong(timeBuckSplitEnum.billType))
            .type(BillTimeBucketType.BILL_ONE_SHIFT)
            .entryRowDy(entryRow)
            .vaBillDyn(dynamic);
    }

    /**
     * Empty input leaves the current map untouched. Otherwise the map is replaced, not merged,
     * with a nested grouping by employee and roster date, and Collectors.groupingBy throws if
     * either key is null.
     */
    public void groupOtAttBillTimeBucket(final List<AttBillTimeBucket> otAttBillTimeBuckets) {
        if (WTCCollections.isEmpty(otAttBillTimeBuckets)) {
            return;
        }

        otAttBillTimeBucketMap =
                otAttBillTimeBuckets.stream().collect(
                        Collectors.groupingBy(AttBillTimeBucket::getEmployeeId,
                                Collectors.groupingBy(AttBillTimeBucket::getRosterDate))
                );

        // Sorting by end time puts the latest overtime end last, which is what calcStartAfterOt
        // reads.
        otAttBillTimeBucketMap.values()
                .forEach(dateMap -> dateMap.values().forEach(list ->
                        list.sort(Comparator.comparing(AttBillTimeBucket::getEndTime))));
    }

    /**
     * Affects later rest-day splits through getOffNoPlanTimeRange, so it must be set before
     * splitting.
     */
    public void setBillCross24HourParams(final BillCross24HourParams billCross24HourParams) {
        this.billCross24HourParams = billCross24HourParams;
    }

    /**
     * The lactation details come from the "vadetailentry" sub-entries. The method chosen in
     * "specialvamethod" decides whether they are taken as they are or partly regenerated.
     */
    private void getVaLactationBill(DynamicObject dynamic, DynamicObject entryRow, BillTimeBuckSplitEnum timeBuckSplitEnum) {
        DynamicObjectCollection dynamicObjectCollection = entryRow.getDynamicObjectCollection("vadetailentry");
        long specialVaMethodId = entryRow.getLong("specialvamethod.id");
        // 迟到或早退方式, 按节点重新生成时间桶
        if (specialVaMethodId == BaseSetTimeBreastDayTypeEnum.COME_LATE.id || specialVaMethodId == BaseSetTimeBreastDayTypeEnum.GO_EARLY.id) {
            LocalDate storageToLocalDate = WTCDateUtils.toLocalDate(entryRow.getDate("storageto"));
            generateSubEntry(dynamic, entryRow, dynamicObjectCollection, storageToLocalDate);
        // 其它方式按子分录时间拆分
        }else {
            // The other methods have nothing to split when there are no sub-entries.
            if (CollectionUtils.isEmpty(dynamicObjectCollection)) {
                return;
            }
            for (DynamicObject subEntryRow : dynamicObjectCollection) {
                LocalDateTime realStartDate = WTCDateUtils.toLocalDateTime(subEntryRow.getDate("vaentrystarttime"));
                LocalDateTime realEndDate = WTCDateUtils.toLocalDateTime(subEntryRow.getDate("vaentryendtime"));
                // 复用现在的逻辑, 按天拆分
                LocalDate start = realStartDate.toLocalDate().plusDays(-1);
                LocalDate end = realEndDate.toLocalDate().plusDays(1);
                while (start.compareTo(end) <= 0) {
                    getVaOptionalBill(dynamic, entryRow,subEntryRow, timeBuckSplitEnum,realStartDate,realEndDate,start);
                    start = start.plusDays(1);
                }
            }
        }
    }

    private void generateSubEntry(DynamicObject dynamic, DynamicObject entryRow, DynamicObjectCollection subEntryRows,
        LocalDate storageTo) {
        if (LOG.isDebugEnabled()) {
            LOG.debug("\u91cd\u65b0\u62c6\u5f00\u59cb\uff0centryRow.pkvalue:{}, storageTo:{}, GENERATE_WAY:{}", entryRow.getPkValue(), storageTo, GENERATE_WAY);
        }
        // The daily allowance is read from the row's JSON extension in hours and converted to
        // whole seconds, with the fraction cut off. For example, 1.5 hours gives 5400.
        long specialVaMethodId = entryRow.getLong("specialvamethod.id");
        String specialExtJson = entryRow.getString("specialextjson");
        Date entryStartDate = entryRow.getDate("entrystartdate");
        Date entryEndDate = entryRow.getDate("entryenddate");
        VaLactationTimeStorage timeStorage = JSON.parseObject(specialExtJson, VaLactationTimeStorage.class);
        BigDecimal offTimePerDay = timeStorage.getOffTimePerDay();
        long offTimeSecondPerDay = offTimePerDay.multiply(BigDecimal.valueOf(3600L)).longValue();
        // 按生成方式和已存储日期确定重新生成的起始日期
        LocalDate generateBeginDate;
        // With "0" the begin date lies after the entry end, so the regeneration loop never runs
        // and every sub-entry up to the entry end is reused.
        if (WTCStringUtils.equals(GENERATE_WAY, "0")) {
            generateBeginDate = WTCDateUtils.toLocalDate(WTCDateUtils.addDays(entryEndDate, 1));
        } else if (!WTCStringUtils.equals(GENERATE_WAY, "2") && storageTo != null) {
            generateBeginDate =
                storageTo.isAfter(WTCDateUtils.toLocalDate(entryStartDate)) ? storageTo.plusDays(1) : WTCDateUtils.toLocalDate(entryStartDate);
        } else {
            // With "2", or when nothing is stored, regeneration covers the whole entry and no
            // sub-entry dated on or after the start is reused.
            generateBeginDate = WTCDateUtils.toLocalDate(entryStartDate);
        }
        // 起始日期之前的节点按已生成的节点时间生成时间桶
        for (DynamicObject subEntryRow : subEntryRows) {
            LocalDate rosterDate = WTCDateUtils.toLocalDate(subEntryRow.getDate("vaentrydate"));
            // Only sub-entries dated before the begin date are reused. Later ones are skipped
            // because the loop below rebuilds those dates.
            if(generateBeginDate.isAfter(rosterDate)){
            LocalDateTime realStartDate = WTCDateUtils.toLocalDateTime(subEntryRow.getDate("vaentrystarttime"));
            LocalDateTime realEndDate = WTCDateUtils.toLocalDateTime(subEntryRow.getDate("vaentryendtime"));
                LocalDate start = realStartDate.toLocalDate().plusDays(-1);
                LocalDate end = realEndDate.toLocalDate().plusDays(1);
                while (start.compareTo(end) <= 0) {
                    getVaOptionalBill(dynamic, entryRow, subEntryRow, BillTimeBuckSplitEnum.VA_BILL_PRAM, realStartDate, realEndDate, start);
                    start = start.plusDays(1);
                }
            }
        }

		// 从起始日期往后按日期, 按参数, 重新生成时间桶
		for (LocalDate rosterDate = generateBeginDate; !rosterDate.isAfter(WTCDateUtils.toLocalDate(entryEndDate)); rosterDate = rosterDate.plusDays(1)) {
			ShiftSpec shiftSpec = shiftTableSingle.getShiftSpec(rosterDate);
			if (shiftSpec == null)
				continue;
			// Rest days get no time window. The bucket carries the daily allowance as a duration
			// instead, flagged SELF_DURATION.
			if (shiftSpec.getOffNonPlan()) {
				AttBillTimeBucket.Builder builder = buildBaseInfo(dynamic, entryRow, BillTimeBuckSplitEnum.VA_BILL_PRAM);
				Long id = (Long) entryRow.getPkValue();
				builder.rosterDate(rosterDate).id(id);
				builder.billNonPlanEnum(BillNonPlanEnum.SELF_DURATION);
				builder.duration(offTimeSecondPerDay);
				this.rowSplitResult.add(builder.build());
				continue;
			}
			// 依据节点休息时长, 生成此天时间桶的时间范围
			LocalDateTime earliestShiftTime = shiftSpec.getRealEarliestShiftTime(rosterDate);
			LocalDateTime lastShiftTime = shiftSpec.getRealLastShiftTime(rosterDate);
			LocalDateTime startDateTime = earliestShiftTime;
			LocalDateTime endDateTime = lastShiftTime;
			// Going early takes the allowance back from the last shift time, never before the
			// earliest. For example, 09:00–18:00 with 1.5 hours gives 16:30–18:00.
			if (specialVaMethodId == BaseSetTimeBreastDayTypeEnum.GO_EARLY.id) {
				startDateTime = lastShiftTime.plusSeconds(-offTimeSecondPerDay);
				if (earliestShiftTime.isAfter(startDateTime)) {
					startDateTime = earliestShiftTime;
				}
			} else {
				// Coming late takes the allowance forward from the earliest shift time, never past
				// the last. The same day gives 09:00–10:30.
				endDateTime = startDateTime.plusSeconds(offTimeSecondPerDay);
				if (endDateTime.isAfter(lastShiftTime)) {
					endDateTime = lastShiftTime;
				}
			}
			// The window is then clipped to working sessions, so a break inside it is dropped. For
			// example, a 3.5-hour come-late window of 09:00–12:30 with a 12:00–13:00 break yields
			// only 09:00–12:00.
			getVaOptionalBill(dynamic, entryRow, null, BillTimeBuckSplitEnum.VA_BILL_PRAM, startDateTime, endDateTime, rosterDate);
		}
	}

}
