/*
 * Builds per-person service-length recorders by querying three service-year types and turning each
 * person's returned details into ascending date points. The types are social work age, company
 * service and accumulated company service. A public entry point fixes the person model type and
 * date window, and queryServiceLen then runs the three type queries in a fixed order. Each type
 * query walks every date segment from splitDateRange and every 250-id batch, merging the results
 * by paramId. A failed batch ends only that type's query early, and every requested id still gets
 * a recorder, with empty point lists where no data arrived.
 */
package kd.wtc.wtes.business.init;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.sdk.hr.hrpi.common.entity.CalcPeriodServiceYearResult;
import kd.sdk.hr.hrpi.common.entity.CalcPeriodServiceYearResultDetail;
import kd.sdk.hr.hrpi.common.entity.CalcServiceYearPeriodParam;
import kd.sdk.hr.hrpi.common.entity.PeriodDateServiceYearCalcResult;
import kd.sdk.hr.hrpi.common.enums.CalcServiceYearResponseCode;
import kd.sdk.hr.hrpi.common.enums.HRModelType;
import kd.sdk.hr.hrpi.common.enums.ServiceYearQueryModel;
import kd.sdk.hr.hrpi.common.enums.ServiceYearType;
import kd.wtc.wtbs.business.person.WTCEmployeeQuerySupport;
import kd.wtc.wtbs.business.task.trace.Span;
import kd.wtc.wtbs.business.task.trace.TaskTracer;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtes.business.model.EmployeeDateRecorder;

/**
 * 日期记录器数据初始化器
 * <p>
 * 按人员查询期间内的年资数据（社会工龄、司龄、累计司龄），构建 EmployeeDateRecorder。
 * <p>
 * 查询按日期区间（每段不超过370天）和人员（每批250个）分片。
 */
public class DateRecorderInitializer {

    private static final Log LOG = LogFactory.getLog(DateRecorderInitializer.class);

    /**
     * 查询上下文：链路span和人员模型类型
     */
    private static class ServiceLenQueryContext {
        final Span span;
        final HRModelType hrModelType;

        ServiceLenQueryContext(Span span, HRModelType hrModelType) {
            this.span = span;
            this.hrModelType = hrModelType;
        }
    }

    /**
     * 按员工ID查询年资记录数据
     * <p>
     * 对每个员工查询社会工龄、司龄、累计司龄，构建 EmployeeDateRecorder。
     * 查询区间在计算期间首尾各扩展一天。
     *
     * @param employeeIds 待查询的员工ID集合
     * @param startDate   计算期间开始
     * @param endDate     计算期间结束
     */
    @Deprecated
    public static Map<Long, EmployeeDateRecorder> queryEmployeeDateRecorder(
            Collection<Long> employeeIds, LocalDate startDate, LocalDate endDate) {
        if (employeeIds == null || employeeIds.isEmpty()) {
            return Collections.emptyMap();
        }

        // The window is widened by one day on each side, so a period of day 1 to day 31 is queried
        // as day 0 to day 32 and the points just outside the period are returned too.
        Date actualQueryStart = WTCDateUtils.addDays(WTCDateUtils.toDate(startDate), -1);
        Date actualQueryEnd = WTCDateUtils.addDays(WTCDateUtils.toDate(endDate), 1);
        return queryServiceLen(employeeIds, actualQueryStart, actualQueryEnd,
                HRModelType.EMPLOYEE);
    }

    /**
     * 通过人员任职ID查询工龄数据。
     */
    public static Map<Long, EmployeeDateRecorder> queryByAssignmentIds(Collection<Long> assignmentIds, Date startDate, Date endDate) {
        if (assignmentIds == null || assignmentIds.isEmpty()) {
            return Collections.emptyMap();
        }

        // Unlike the employee path, the dates are used as given, with no one-day widening.
        return queryServiceLen(assignmentIds, startDate, endDate, HRModelType.ASSIGNMENT);
    }

    /**
     * 查询年资记录数据
     */
    private static Map<Long, EmployeeDateRecorder> queryServiceLen(Collection<Long> employeeIds,
                                                                   Date startPeriod, Date endDate, HRModelType hrModelType) {
        // A list gives stable indexes for subList batching; duplicate ids stay in it and are sent
        // again, but the map below keeps one recorder per id.
        List<Long> idList = new ArrayList<>(employeeIds); // paramId List
        Map<Long, EmployeeDateRecorder> recorderMap = new HashMap<>(employeeIds.size());

        // The span is closed on both return and exception, and it is passed to every batch call
        // through the context so their requests and errors are logged under it.
        try (Span span = TaskTracer.newSpan("queryServiceLen")) {
            final String reqInfo = String.format("requst paramIds:%s,startDate:%s,endDate:%s,hrModelType:%s",
                    idList, startPeriod, endDate, hrModelType);
            span.debug("requst", reqInfo);
            if (LOG.isDebugEnabled()) {
                LOG.debug(reqInfo);
            }
            Date[] dateRange = new Date[]{startPeriod, endDate};
            // 查询各类型年资数据
            Map<ServiceYearType, Map<Long, CalcPeriodServiceYearResult>> yearTypeResultMap = new EnumMap<>(ServiceYearType.class);
            ServiceLenQueryContext context = new ServiceLenQueryContext(span, hrModelType);

            // Each type is queried on its own, so a failure leaves only that type's map partial or
            // empty, and the EnumMap always holds all three keys.
            yearTypeResultMap.put(ServiceYearType.SOCIALWORKAGE,
                    queryByYearType(idList, dateRange, ServiceYearType.SOCIALWORKAGE, context));
            yearTypeResultMap.put(ServiceYearType.COMSERVICEYEAR,
                    queryByYearType(idList, dateRange, ServiceYearType.COMSERVICEYEAR, context));
            yearTypeResultMap.put(ServiceYearType.COMSERCOUNT,
                    queryByYearType(idList, dateRange, ServiceYearType.COMSERCOUNT, context));

            span.dataInDebug("queryByYearType result", yearTypeResultMap);

            // Looping over the requested ids rather than the returned results gives a recorder to
            // every id, including ids with no data.
            for (Long paramId : idList) {
                EmployeeDateRecorder recorder = buildRecorder(paramId, startPeriod, endDate, hrModelType, yearTypeResultMap);
                recorderMap.put(paramId, recorder);
            }
            if (LOG.isDebugEnabled()) {
                LOG.debug("queryServiceLen recorderMap={}", recorderMap);
            }
            return recorderMap;
        }
    }

    /**
     * 按年资类型分类查询。
     * 按日期区间和人员分批调用查询接口。
     *
     * @param yearType 年资类型
     * @return 按paramId分组的结果
     */
    private static Map<Long, CalcPeriodServiceYearResult> queryByYearType(List<Long> idList
            , Date[] dateRange, ServiceYearType yearType, ServiceLenQueryContext context) {
        // Date segments form the outer loop: with 600 ids and two segments, the batches are ids
        // 0-249, 250-499 and 500-599 for the first segment, then the same three for the second.
        List<Date[]> dateRanges = splitDateRange(dateRange[0], dateRange[1]);
        Map<Long, CalcPeriodServiceYearResult> resultMap = new HashMap<>(idList.size());
        // 接口调用分片，每批250个paramId
        for (Date[] subRange : dateRanges) {
            for (int i = 0; i < idList.size(); i += 250) {
                List<Long> batch = idList.subList(i, Math.min(i + 250, idList.size()));
                CalcServiceYearPeriodParam param = buildQueryParam(batch, subRange, yearType, context.hrModelType);
                Map<Long, CalcPeriodServiceYearResult> batchResult = doQueryByYearType(param, context.span);
                // 查询失败，中断查询，返回已查到的结果
                if (null == batchResult) {
                    return resultMap;
                }
                mergeResultMap(resultMap, batchResult);
            }
        }

        return resultMap;
    }

    /**
     * 将 [startPeriod, endDate] 拆分为多段闭区间，每段不超过370天。
     * 最后一段若只有一天，则其结束日期延后一天。
     */
    private static List<Date[]> splitDateRange(Date startPeriod, Date endDate) {
        // If startPeriod is after endDate, the loop never runs and the empty list makes the caller
        // return an empty map without calling the service.
        List<Date[]> ranges = Lists.newArrayListWithCapacity(16);

        Date endDay = endDate;
        Date current = startPeriod;

        while (!current.after(endDay)) {
            // Adding 369 days makes each segment cover 370 days inclusive; for example, days
            // 0..370 give [0,369] and then a one-day tail [370,370].
            Date segEnd = WTCDateUtils.addDays(current, 369);
            if (segEnd.after(endDay)) {
                segEnd = endDay;
            }
            ranges.add(new Date[]{current, segEnd});
            // A one-day segment can only occur at the end, and it is widened to [endDay, endDay +
            // 1], so the tail above becomes [370,371] and a start equal to the end yields one
            // two-day range past endDate.
            if (segEnd.equals(endDay) && !current.before(segEnd)) {
                ranges.set(ranges.size() - 1, new Date[]{current, WTCDateUtils.addDays(segEnd, 1)});
            }

            current = WTCDateUtils.addDays(segEnd, 1);
        }
        return ranges;
    }

    /**
     * 合并两个结果map。
     * 两个结果map的key都是paramId，同一paramId的明细列表拼接在一起。
     */
    private static void mergeResultMap(Map<Long, CalcPeriodServiceYearResult> target,
                                       Map<Long, CalcPeriodServiceYearResult> source) {
        for (Map.Entry<Long, CalcPeriodServiceYearResult> entry : source.entrySet()) {
            // The first result seen for an id is kept and updated in place; later results
            // contribute only their detail lists, once per date segment.
            CalcPeriodServiceYearResult existing = target.get(entry.getKey());
            if (existing == null) {
                target.put(entry.getKey(), entry.getValue());
            } else {
                List<CalcPeriodServiceYearResultDetail> details = existing.getCalcPeriodServiceYearResultDetailList();
                List<CalcPeriodServiceYearResultDetail> newDetails = entry.getValue().getCalcPeriodServiceYearResultDetailList();
                if (WTCCollections.isNotEmpty(newDetails)) {
                    if (details == null) {
                        existing.setCalcPeriodServiceYearResultDetailList(new ArrayList<>(newDetails));
                    } else {
                        // A new list is built, so the list held by the first result is never
                        // modified; details stay in batch order until convertToDatePoints sorts
                        // them.
                        List<CalcPeriodServiceYearResultDetail> merged = new ArrayList<>(details);
                        merged.addAll(newDetails);
                        existing.setCalcPeriodServiceYearResultDetailList(merged);
                    }
                }
            }
        }
    }

    private static CalcServiceYearPeriodParam buildQueryParam(List<Long> idList, Date[] dateRange
            , ServiceYearType yearType, HRModelType hrModelType) {
        CalcServiceYearPeriodParam param = new CalcServiceYearPeriodParam();
        param.setIdList(idList);
        param.setStartDate(dateRange[0]);
        param.setEndDate(dateRange[1]);
        param.setServiceYearQueryModel(ServiceYearQueryModel.YEAR);
        param.setServiceYearType(yearType);
        param.setHrModelType(hrModelType);
        return param;
    }

    /**
     * 执行单次按年资类型分类查询
     *
     * @param param 查询参数
     * @return 查询结果map，失败则返回null
     */
    private static Map<Long, CalcPeriodServiceYearResult> doQueryByYearType(CalcServiceYearPeriodParam param, Span span) {
        ServiceYearType yearType = param.getServiceYearType();
        try {
            span.dataInDebug("request", param);
            PeriodDateServiceYearCalcResult result = WTCEmployeeQuerySupport.queryServiceLenByDateRange(param);
            span.dataInDebug("result", result);
            // A missing response, or a success flag that is not exactly TRUE, counts as failure
            // and returns null so the caller stops this type.
            if (result == null || !Boolean.TRUE.equals(result.getSuccess())) {
                String msg = result != null ? result.getMessage() : "result is null";
                span.error("queryByYearType fail, type=" + yearType, msg);
                return null;
            }
            List<CalcPeriodServiceYearResult> list = result.getCalcPeriodServiceYearResultList();
            if (WTCCollections.isEmpty(list)) {
                // An empty map, unlike null, means success with no data, and the caller goes on
                // querying.
                return Collections.emptyMap();
            }
            // If one response repeats a paramId, the later entry wins and the earlier one's
            // details are dropped.
            return list.stream().collect(Collectors.toMap(
                    CalcPeriodServiceYearResult::getParamId, r -> r, (a, b) -> b));
        } catch (Exception e) {
            // Any exception becomes the same null failure signal and never reaches
            // queryServiceLen.
            LOG.warn("queryByYearType error, type={}", yearType, e);
            span.error("queryByYearType fail, type=" + yearType, e.getMessage());
            return null;
        }
    }

    /**
     * 为单个员工构建 EmployeeDateRecorder
     */
    private static EmployeeDateRecorder buildRecorder(Long paramId, Date period, Date endDate,
                                                      HRModelType hrModelType, Map<ServiceYearType, Map<Long, CalcPeriodServiceYearResult>> yearTypeResultMap) {

        EmployeeDateRecorder recorder = new EmployeeDateRecorder(paramId, period, endDate, hrModelType);

        // 社会工龄
        recorder.setSocialWorkDPListAsc(convertToDatePoints(
                yearTypeResultMap.getOrDefault(ServiceYearType.SOCIALWORKAGE, Collections.emptyMap()).get(paramId)));

        // 司龄
        recorder.setCompanyWorkDPListAsc(convertToDatePoints(
                yearTypeResultMap.getOrDefault(ServiceYearType.COMSERVICEYEAR, Collections.emptyMap()).get(paramId)));

        // 累计司龄
        recorder.setComSerCountDPListAsc(convertToDatePoints(
                yearTypeResultMap.getOrDefault(ServiceYearType.COMSERCOUNT, Collections.emptyMap()).get(paramId)));

        return recorder;
    }

    /**
     * 将单个年资查询结果转换为 DatePoint 列表
     */
    private static List<EmployeeDateRecorder.DatePoint> convertToDatePoints(
            CalcPeriodServiceYearResult result) {

        // A null result means no data for this id and type, for example when its batch failed, and
        // it yields an empty list.
        if (result == null) {
            return Collections.emptyList();
        }

        List<CalcPeriodServiceYearResultDetail> details = result.getCalcPeriodServiceYearResultDetailList();
        if (WTCCollections.isEmpty(details)) {
            return Collections.emptyList();
        }

        details = details.stream().filter(detail -> CalcServiceYearResponseCode.SUCCESS.equals(detail.getCalcServiceYearResponseCode()))
                .collect(Collectors.toList());

        // Sorting is needed because merged details arrive in segment and batch order, while the
        // points must be ascending.
        details.sort(Comparator.comparing(CalcPeriodServiceYearResultDetail::getCalcDate));

        // 过滤掉非关键点的非首尾元素（point !== true 且不是第一个或最后一个元素）
        List<CalcPeriodServiceYearResultDetail> filtered = new ArrayList<>(details.size());
        for (int i = 0; i < details.size(); i++) {
            // The first and last details are always kept so the points span the returned range,
            // and in between only flagged details survive; flags false, true, false, false keep
            // the first, second and fourth.
            if (i == 0 || i == details.size() - 1 || Boolean.TRUE.equals(details.get(i).getPoint())) {
                filtered.add(details.get(i));
            }
        }

        List<EmployeeDateRecorder.DatePoint> pointList = new ArrayList<>(filtered.size());
        double preYear = 0;
        for (int i = 0; i < filtered.size(); i++) {
            CalcPeriodServiceYearResultDetail detail = filtered.get(i);
            // Each point carries the previous kept year and its own, and the first repeats its
            // own; kept years 1.0, 1.5, 2.0 give (1.0,1.0), (1.0,1.5) and (1.5,2.0).
            double year = yearToDouble(detail.getYear());
            if (i == 0) {
                preYear = year;
            }
            pointList.add(new EmployeeDateRecorder.DatePoint(
                    detail.getCalcDate(),
                    preYear,
                    year
            ));
            preYear = year;
        }

        return pointList;
    }

    private static double yearToDouble(BigDecimal yearValue) {
        if (yearValue == null) {
            // A missing year counts as zero.
            return 0;
        }
        return yearValue.doubleValue();
    }
}
