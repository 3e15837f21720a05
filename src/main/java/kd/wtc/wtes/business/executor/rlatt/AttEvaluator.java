/*
 * Computes the attendance item values for one employee on one chain date. doEvaluate first calls
 * initParams, which resolves the shift, date type, attendance plan, rule, rule algorithms,
 * attendance config and limit scope, and stores them in instance fields that every later helper
 * reads. Results are then collected in a fixed order: should-attend day and hour (only when the
 * config enables them), then the original and actual attendance totals summed from filtered raw
 * time buckets, then custom duration items computed from everything before them. When a shift,
 * date type, plan or rule is missing, the result is a warning exclusion instead of item values.
 */
package kd.wtc.wtes.business.executor.rlatt;

import com.alibaba.fastjson.JSON;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.wtc.wtbs.business.timeseq.TimeSeqBo;
import kd.wtc.wtbs.common.bill.AttfileLimitScope;
import kd.wtc.wtbs.common.enums.DateAttribute;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.model.common.DateType;
import kd.wtc.wtbs.common.predata.wtbd.PreDataAttItem;
import kd.wtc.wtbs.common.predata.wtbd.PreDataAttendAttr;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtes.business.core.TieMsgLevel;
import kd.wtc.wtes.business.model.AttFileModel;
import kd.wtc.wtes.business.model.AttItemInstance;
import kd.wtc.wtes.business.model.AttItemSpec;
import kd.wtc.wtes.business.model.AttItemSpecData;
import kd.wtc.wtes.business.model.BizDataSource;
import kd.wtc.wtes.business.model.BizTypeEnum;
import kd.wtc.wtes.business.model.EvaluationRuleModel;
import kd.wtc.wtes.business.model.ShiftSpec;
import kd.wtc.wtes.business.model.ShiftTableSingle;
import kd.wtc.wtes.business.model.attconfig.AttCustomDuration;
import kd.wtc.wtes.business.model.attconfig.AttPlan;
import kd.wtc.wtes.business.model.attconfig.AttRule;
import kd.wtc.wtes.business.model.attconfig.AttRuleCal;
import kd.wtc.wtes.business.model.attconfig.AttendConfig;
import kd.wtc.wtes.business.model.attconfig.AttendConfigQuery;
import kd.wtc.wtes.business.model.attconfig.AttendConfigResp;
import kd.wtc.wtes.business.model.attitem.DataType;
import kd.wtc.wtes.business.service.impl.AccessServiceImpl;
import kd.wtc.wtes.business.std.TieMessageStd;
import kd.wtc.wtes.business.std.chain.TieContextStd;
import kd.wtc.wtes.business.std.chain.TieDataResultStd;
import kd.wtc.wtes.business.std.chain.TieEvaluatorStd;
import kd.wtc.wtes.business.std.datanode.AttItemValue;
import kd.wtc.wtes.business.std.datanode.TieDataNodeStd;
import kd.wtc.wtes.business.std.datanode.TimeBucketStd;
import kd.wtc.wtes.business.util.ContextUtil;
import kd.wtc.wtes.common.util.CollectionUtils;

/**
 * All fields below are overwritten on every doEvaluate call, so the helper methods always see the
 * state left by the most recent initParams.
 */
public class AttEvaluator implements TieEvaluatorStd {
    private static final Log LOG = LogFactory.getLog(AttEvaluator.class);

    /**
     * Resolved from the chain date's attendance file; initParams throws when none matches, so the
     * later steps never see it null.
     */
    private AttPlan attPlan;
    // 命中的考勤规则 唯一
    private AttRule attRule;
    // 命中的考勤算法规则，取attRuleCalList的第一条
    private AttRuleCal attRuleCal;
    // 命中的考勤算法规则可能不唯一
    private List<AttRuleCal> attRuleCalList;
    /**
     * Key for every version lookup in this class: shift, plan, config, item specs and custom
     * durations are all resolved against this date.
     */
    private LocalDate chainDate;
    private ShiftTableSingle shiftTableSingle = null;
    private AttItemSpecData attItemSpecData = null;
    /**
     * Its id is never 0 after initParams succeeds; it converts summed seconds to days for the
     * original and custom items.
     */
    private ShiftSpec chainDateShiftSpec = null;

    private AttendConfig attendConfig; // 日期命中的考勤配置
    private AttFileModel chainDateAttFileModel;

    /**
     * Decides whether should-attend items are produced and supplies their day and second values.
     */
    private AttendConfigResp attendConfigResp;
    /**
     * Raw time buckets kept by the PD_1110_S data source, filled at the end of initParams.
     */
    List<TimeBucketStd> actualFilterResult;

    @Override
    public TieDataResultStd doEvaluate(TieContextStd context) {
        // Uses every data node in the context as the handled nodes for custom duration evaluation.
        return doEvaluate(context, context.getAllDataNodes());
    }

    @Override
    public TieDataResultStd doEvaluate(TieContextStd context, List<TieDataNodeStd> dataNodes) {

        try {
            // Must run before anything else because all helpers below read the fields it sets.
            initParams(context);
        } catch (IllegalArgumentException ex) {
            LOG.warn("AttEvaluator.evaluate.error");
            // Only failures thrown from initParams become an exclusion; the exception message is
            // carried as a warning and no item values are built.
            return TieDataResultStd.exclusion(
                    new TieMessageStd(TieMsgLevel.WARNING, ex.getMessage()));
        }

        LinkedList<AttItemValue> resultNodeList = Lists.newLinkedList();
        // 考勤配置中考勤设置、固定指标、考勤判断规则未启用，不进行统计
        if (attendConfigResp.isIfAttendDay()) {
            // attendConfigResp is non-null here, so evaluateShouldAttItemValue never returns null
            // on this path; the day and hour items get the same day and second pair and differ
            // only by item id.
            AttItemValue shouldAttItemValueDay = evaluateShouldAttItemValue(attendConfigResp,
                    attRule.getShouldAttendDay());
            //  应出勤
            resultNodeList.add(shouldAttItemValueDay);
            AttItemValue shouldAttItemValueHour = evaluateShouldAttItemValue(attendConfigResp,
                    attRule.getShouldAttendHour());
            //   应出勤时长
            resultNodeList.add(shouldAttItemValueHour);
        }

        // Yields zero to two values, one for original attendance and one for actual attendance.
        List<AttItemValue> originList = evaluateOriginAttItemValue(context);
        // 原始考勤
        resultNodeList.addAll(originList);
        // Receives the should-attend and original values gathered so far, so they must be added
        // before this call to be usable as custom duration inputs.
        List<AttItemValue> customDurationAttItemValueList =
                evaluateCustomDurationAttItemValues(context, resultNodeList, dataNodes);
        resultNodeList.addAll(customDurationAttItemValueList );

        if (LOG.isDebugEnabled()) {
            LOG.debug("AttEvaluator.resultNodeList.size={}", resultNodeList.size());
        }
        return TieDataResultStd.success(resultNodeList);
    }

    /**
     * 各模块的初始化数据方法
     * 注意：也会初始化依赖数据！
     *
     * @param context
     * @throws IllegalArgumentException
     */
    private void initParams(TieContextStd context) throws IllegalArgumentException {

        // Set first because every lookup below is keyed on it.
        this.chainDate = context.getChainDate();
        this.attItemSpecData = ContextUtil.getAttItemSpecData(context);

        this.chainDateAttFileModel = ContextUtil.getAttFile(context, chainDate);

        // 日期班次信息
        this.shiftTableSingle = ContextUtil.getCurrentShiftTable(context);
        // The shift spec, date attribute and date type of the chain date all come from the current
        // shift table.
        this.chainDateShiftSpec = shiftTableSingle.getShiftSpec(chainDate);
        DateAttribute periodChainDateAttr = shiftTableSingle.getDateAttribute(chainDate);
        DateType periodChainDateType = shiftTableSingle.getDateType(chainDate);

        // A shift id of 0 counts as no shift; the thrown message is returned to the caller as the
        // warning text.
        if (chainDateShiftSpec == null || chainDateShiftSpec.getId() == 0L) {
            if (LOG.isDebugEnabled()){
                LOG.debug("not find matched shiftInfo in {}", WTCDateUtils.date2Str(WTCDateUtils.toDate(chainDate), "yyyy-MM-dd"));
            }
            throw new IllegalArgumentException(String.format(Locale.ROOT, "not find matched shiftInfo in %s",
                    WTCDateUtils.date2Str(WTCDateUtils.toDate(chainDate), "yyyy-MM-dd")));
        }
        // The rest-day flag is one of the inputs for matching rule algorithms below.
        boolean off = chainDateShiftSpec.isOff();
        // A date type with id 0 counts as missing, just like null.
        if (!(periodChainDateType != null && periodChainDateType.getId() != 0)) {
            throw new IllegalArgumentException(String.format(Locale.ROOT, "not find matched dateType info in %s",
                    WTCDateUtils.date2Str(WTCDateUtils.toDate(chainDate), "yyyy-MM-dd")));
        }

        // 考勤方案
        this.attPlan = chainDateAttFileModel.getAttPlan(chainDate);
        // Without a plan no rule can be found, so evaluation stops here.
        if (attPlan == null) {
            LOG.warn("not find matched attendance plan");
            throw new IllegalArgumentException("not find matched attendance plan");
        }
        // 考勤规则
        this.attRule = AttPlanEvalService.getInstance().getAttRuleByAttPlanAndDateInfo(attPlan, chainDate, context);
        if (attRule == null) {
            LOG.warn("not find matched attendance plan");
            throw new IllegalArgumentException("not find matched attendance rule");
        }

        // Computed after the attendance file is known because the limit scope is looked up by that
        // file's id.
        AttfileLimitScope attfileLimitScope = resetLimitScope(context);

        // 考勤规则算法集合
        this.attRuleCalList = AttPlanEvalService.getInstance().getAttRuleListCalByAttRuleAndDateInfo(attRule,
                periodChainDateType, off, periodChainDateAttr, attfileLimitScope);
        // 考勤规则算法，默认取第一条
        this.attRuleCal = null;
        if (attRuleCalList != null && !attRuleCalList.isEmpty()) {
            // Only the first match is kept in attRuleCal; the full list is used when the rule
            // allows multiple algorithms.
            this.attRuleCal = attRuleCalList.get(0);
        }

        // A missing algorithm is only logged; evaluation continues and custom duration items are
        // then skipped.
        if (attRuleCal == null) {
            LOG.warn("not find matched attendance attRuleCal");
        }

        //  考勤配置信息
        this.attendConfig = (AttendConfig) attRule.getAttendConfigTimeSeqBo().getVersionByDate(chainDate);
        AttendConfigEvalService attendConfigEvalService =
                WTCAppContextHelper.getBean(AttendConfigEvalService.class);
        // The query is assembled from fields set above, so this call must stay after the rule and
        // config are resolved.
        this.attendConfigResp = attendConfigEvalService.getAttendInfo(getAttConfig());
        if (LOG.isDebugEnabled()){
            LOG.debug("AttEvaluator_initParams  this.attendConfigResp = {}", JSON.toJSONString(this.attendConfigResp));
        }
        // 实际数据
        final List<TieDataNodeStd> rawTimeBuckets = context.getRawTimeBuckets();
        // PD_1110_S is the same data source that evaluateOriginAttItemValue uses for actual
        // attendance.
        BizDataSource actualAttDataSource =
                ContextUtil.getConfigMix(context).getDataSource(BizTypeEnum.ATT, PreDataAttendAttr.PD_1110_S);
        this.actualFilterResult =
                filterDataSource(actualAttDataSource, rawTimeBuckets).stream().map(TimeBucketStd.class::cast)
                        .collect(Collectors.toList());
    }

    /**
     * Returns the chain date's limit scope with laborrelstatus set from the employee version
     * covering that date. An empty map or no entry for the file gives a new empty scope whose
     * laborrelstatus is never set. The object taken from the map is changed in place, not copied.
     */
    private AttfileLimitScope resetLimitScope(TieContextStd context) {

        Map<Long, AttfileLimitScope> limitScopeMap = ContextUtil.getLimitScopeMap(context);

        if (WTCCollections.isEmpty(limitScopeMap)) {
            return new AttfileLimitScope();
        }

        // The map is keyed by the attendance file id, not by its bid.
        AttfileLimitScope attfileLimitScope = limitScopeMap.get(chainDateAttFileModel.getId());

        // 如果为空证明这天没有那个人，直接返回空的限定范围
        if (attfileLimitScope == null) {
            return new AttfileLimitScope();
        }

        List<DynamicObject> employeeDys = attfileLimitScope.getEmployeeDys();

        // 如果为空证明这个版本的是通过部门拼上去的，直接设置为0L
        if (WTCCollections.isNotEmpty(employeeDys)) {

            DynamicObject hisVersionDy = null;
            // 根据日期算人员的历史版本
            Date localDate = WTCDateUtils.toDate(chainDate);
            // The first version whose start and end dates cover the chain date wins. With two
            // versions covering the first and second half of a month, a chain date in the second
            // half takes the second version's laborrelstatus.id.
            for (DynamicObject employeeDy : employeeDys) {
                if (WTCDateUtils.betweenDay(localDate, employeeDy.getDate("startdate"), employeeDy.getDate("enddate"))) {
                    hisVersionDy = employeeDy;
                    break;
                }
            }
            // 如果为空证明这个版本的是通过部门拼上去的，直接设置为0L
            if (hisVersionDy == null) {
                attfileLimitScope.setLaborrelstatus(0L);
                return attfileLimitScope;
            }

            // 设置上人员的用工关系
            attfileLimitScope.setLaborrelstatus(hisVersionDy.getLong("laborrelstatus.id"));
        } else {
            // An empty employee list is handled like an employee with no matching version:
            // laborrelstatus becomes 0L.
            attfileLimitScope.setLaborrelstatus(0L);
        }
        return attfileLimitScope;
    }

    private AttendConfigQuery getAttConfig() {
        // Only valid after initParams has set attendConfig and attRule; the attendance file is
        // identified by its bid.
        AttendConfigQuery query = new AttendConfigQuery();
        query.setAttendConfig(attendConfig);
        query.setBoId(chainDateAttFileModel.getBid());
        query.setQueryDate(chainDate);
        query.setShiftTableSingle(shiftTableSingle);
        query.setAttRule(attRule);
        return query;
    }

    /**
     * 自定义指标数值构建
     *
     * @param context
     * @param attItemValues 原始指标和固定指标(应出勤、应出勤时长)
     * @param dataNodes     处理后数据节点
     * @return
     */
    private List<AttItemValue> evaluateCustomDurationAttItemValues(TieContextStd context,
                                                                   List<AttItemValue> attItemValues, List<TieDataNodeStd> dataNodes) {
        // Returns an empty list when there is no algorithm or the first algorithm has no custom
        // durations, even if the rule allows multiple algorithms and others define some.
        List<AttItemValue> resultList = Lists.newLinkedList();
        if (attRuleCal == null || CollectionUtils.isEmpty(attRuleCal.getAttCustomDurations())) {
            return resultList;
        }
        // Handled results for the given data nodes, keyed by Long.
        Map<Long, AttItemValue> attItemValueMap = context.getAllHandleResultAttItemValueMap(dataNodes);

        // Both maps are keyed by item bid: timeDataMap holds TIMES counts and dataMap holds
        // seconds, and custom duration formulas read their inputs from these.
        Map<Long, BigDecimal> dataMap = Maps.newHashMapWithExpectedSize(attItemValueMap.size());
        Map<Long, BigDecimal> timeDataMap = Maps.newHashMapWithExpectedSize(attItemValueMap.size());
        // 集合中传入的是原始数据
        attItemValueMap.forEach((key, value) -> {
            // A TIMES item whose itemValue is null falls into the else branch and is stored in
            // dataMap by its seconds.
            if (value.getAttItemInstance().getAttItemSpec().getDataType() == DataType.TIMES
                    && value.getAttItemInstance().getItemValue() != null) {
                timeDataMap.put(value.getAttItemInstance().getAttItemSpec().getBid(),
                        value.getAttItemInstance().getItemValue());
            } else {
                // put overwrites, so when two handled values share a bid only the last one visited
                // remains.
                dataMap.put(value.getAttItemInstance().getAttItemSpec().getBid(),
                        value.getAttItemInstance().getSecondDecimal());
            }
        });
        // 添加应出勤、应出勤时长、原始指标的数值(dataMap就是用来收集各种数据的)
        for (AttItemValue attItemValue : attItemValues) {
            // merge adds to an existing entry: a handled value of 3600 seconds and a passed-in
            // value of 28800 seconds with the same bid give 32400.
            dataMap.merge(attItemValue.getAttItemInstance().getAttItemSpec().getBid(),
                    attItemValue.getAttItemInstance().getSecondDecimal(), BigDecimal::add);
        }
        // Parent node candidates come from all context nodes, not the dataNodes parameter.
        List<TieDataNodeStd> allItemNodes = context.getAllDataNodes().stream().collect(Collectors.toList());

        final List<TimeSeqBo<AttCustomDuration>> needDealCustomList = new ArrayList<>();

        // 允许时一个范围内可以命中多条考勤规则算法
        if (attRule.isMultiAllow()) {
            // Custom durations are gathered in algorithm order, so earlier algorithms take
            // precedence in the duplicate check below.
            for (AttRuleCal attRuleCalTemp : attRuleCalList) {
                needDealCustomList.addAll(attRuleCalTemp.getAttCustomDurations());
            }
        } else {
            // 其余场景(只有一条数据，所以不再循环校验)
            needDealCustomList.addAll(attRuleCal.getAttCustomDurations());
        }

        // 记录生效的自定义指标
        final Set<Long> existAttItemSet = new HashSet<>(needDealCustomList.size());

        // Order matters because each computed result is merged back into the maps and can feed
        // later custom durations.
        for (TimeSeqBo<AttCustomDuration> attCustomDurationTimeBo : needDealCustomList) {
            AttCustomDuration attCustomDuration =
                    (AttCustomDuration) attCustomDurationTimeBo.getVersionByDate(chainDate);
            // A custom duration with no version covering the chain date is skipped silently.
            if (attCustomDuration == null) {
                continue;
            }

            // 基于日期值 生效的 考勤项目
            AttItemSpec attCustomAttItem =
                    attItemSpecData.getByBidAndDate(attCustomDuration.getAttItemBid(), chainDate);
            // This exception is not caught by doEvaluate, whose catch only wraps initParams, so it
            // reaches the caller.
            if (attCustomAttItem == null) {
                LOG.warn("AttendConfigResp.evaluateCustomDurationAttItemValues attCustomAttItem should not be null,"
                                + "periodFirstDate = {},attITemBid={},attCustomDurationBId = {},attItemNumber ={}",
                        chainDate, attCustomDuration.getAttItemBid(), attCustomDuration.getBid(),
                        attCustomDuration.getAttItemNumber());
                throw new IllegalArgumentException("attCustomAttItem should not be null");
            }

            // Only the first custom duration for an item bid is computed; when two algorithms both
            // define item bid 5, the second definition is skipped.
            if (existAttItemSet.contains(attCustomDuration.getAttItemBid())) {
                continue;
            }
            existAttItemSet.add(attCustomDuration.getAttItemBid());

            // 计算结果数值
            if (attCustomAttItem.getDataType() == DataType.TIMES) {
                // TIMES items are computed only from timeDataMap and store the count without
                // seconds or days.
                BigDecimal times = attCustomDuration.getTimes(timeDataMap);
                AttItemInstance attCustomAttItemInstance =
                        new AttItemInstance(attCustomAttItem, times);
                resultList.add(AttItemValue
                        .builder()
                        .parentDataNodes(attCustomDuration.filterAttItems(allItemNodes))
                        .attItemInstance(attCustomAttItemInstance)
                        .evaluationRule(EvaluationRuleModel.of(attRule.getId(), "wtp_attendrule"))
                        .build());
                // Feeds the count back so later custom durations can reference this item.
                timeDataMap.merge(attCustomAttItemInstance.getAttItemSpec().getBid(), times,
                        BigDecimal::add);
            } else {
                // Seconds are computed from dataMap and then converted to days with the chain
                // date's shift spec.
                BigDecimal seconds = attCustomDuration.getSeconds(dataMap);
                BigDecimal day = chainDateShiftSpec.secondsToDays(seconds);
                AttItemInstance attCustomAttItemInstance =
                        new AttItemInstance(attCustomAttItem, day, seconds);
                resultList.add(AttItemValue
                        .builder()
                        .parentDataNodes(attCustomDuration.filterAttItems(
                                allItemNodes))
                        .attItemInstance(attCustomAttItemInstance)
                        .evaluationRule(EvaluationRuleModel.of(attRule.getId(), "wtp_attendrule"))
                        .build());
                // Same merge as above, for items measured in seconds.
                dataMap.merge(attCustomAttItemInstance.getAttItemSpec().getBid(), seconds, BigDecimal::add);
            }
        }

        if (LOG.isDebugEnabled()) {
            LOG.debug("AttEvaluator.evaluateCustomDurationAttItemValues.result:{}",
                    resultList.stream()
                            .map(value -> value.getAttItemInstance().getSecondDecimal())
                            .collect(Collectors.toList()));
        }
        return resultList;
    }

    /**
     * Builds one should-attend item from the config response; the same day and second values are
     * used whatever item id is passed.
     */
    private AttItemValue evaluateShouldAttItemValue(AttendConfigResp resp, long attItemId) {
        // Returns null only for a null response, which doEvaluate never passes.
        if (resp == null) {
            LOG.warn("AttEvaluator.evaluateShouldAttItemValue resp is null");
            return null;
        }
        BigDecimal dayVal = resp.getAttendDay();
        BigDecimal secondVal = resp.getAttendHour();
        // When either value is null both are set to zero, so the day and second values never
        // disagree.
        if (dayVal == null || secondVal == null) {
            LOG.warn("dayVal == null || secondVal == null, should not be null");
            dayVal = BigDecimal.ZERO;
            secondVal = BigDecimal.ZERO;
        }
        AttItemSpec shouldAttItem = attItemSpecData.getByBidAndDate(attItemId, chainDate);
        AttItemInstance shouldAttItemInstance = new AttItemInstance(shouldAttItem, dayVal, secondVal);
        if (LOG.isDebugEnabled()) {
            LOG.debug("AttEvaluator.evaluateShouldAttItemValue.dayVal:{},secondVal:{}", dayVal, secondVal);
        }
        // No parent nodes, because the value comes from the attendance config rather than from
        // time buckets; unlike custom items, no evaluation rule is attached.
        return AttItemValue.builder()
                .parentDataNodes(Lists.newLinkedList())
                .attItemInstance(shouldAttItemInstance)
                .build();
    }

    /**
     * 根据数据源筛选原始考勤与实际考勤数值，结果作为底层指标
     *
     * @param context
     * @return
     */
    private List<AttItemValue> evaluateOriginAttItemValue(TieContextStd context) {
        // Original attendance uses data source PD_1020_S and item PD_AT_1020; actual attendance
        // uses PD_1110_S and item PD_AT_1040.
        final List<TieDataNodeStd> rawTimeBuckets = context.getRawTimeBuckets();
        BizDataSource oriAttDataSource = ContextUtil.getConfigMix(context)
                .getDataSource(BizTypeEnum.ATT, PreDataAttendAttr.PD_1020_S);
        BizDataSource actualAttDataSource = ContextUtil.getConfigMix(context)
                .getDataSource(BizTypeEnum.ATT, PreDataAttendAttr.PD_1110_S);
        List<AttItemValue> result = Lists.newArrayListWithExpectedSize(2);

        AttItemValue attItemValue = filterSource(oriAttDataSource, rawTimeBuckets, PreDataAttItem.PD_AT_1020);
        AttItemValue acAttItemValue = filterSource(actualAttDataSource, rawTimeBuckets, PreDataAttItem.PD_AT_1040);
        // Each item is left out when its filtered bucket list is empty, so the result holds zero,
        // one or two values.
        if (attItemValue != null) {
            result.add(attItemValue);
        }
        if (acAttItemValue != null) {
            result.add(acAttItemValue);
        }
        return result;
    }

    /**
     * Sums the filtered buckets into one item whose parent nodes are those buckets; returns null
     * when no bucket remains.
     */
    private AttItemValue filterSource(BizDataSource attDataSource, List<TieDataNodeStd> rawTimeBuckets, long attItemId) {
        List<TieDataNodeStd> filterTimeBuckets = filterDataSource(attDataSource, rawTimeBuckets);
        // With a null data source no filtering is applied, so this is reached only when there are
        // no raw buckets or the condition removes them all.
        if (CollectionUtils.isEmpty(filterTimeBuckets)) {
            if (LOG.isDebugEnabled()) {
                LOG.debug("AttEvaluator.filterSource filterTimeBuckets after filter is null");
            }
            return null;
        }
        // 汇总筛选后各时段第一个指标的秒数
        BigDecimal seconds = filterTimeBuckets
                .stream()
                .filter(timeBucket -> WTCCollections.isNotEmpty(timeBucket.getAttItemInstances()))
                .map(timeBucket -> timeBucket.getAttItemInstances().get(0).getSecondDecimal())
                .reduce(BigDecimal::add)
                .orElse(BigDecimal.ZERO);

        // Days follow the chain date's shift spec, so the same seconds can give different days on
        // different shifts.
        BigDecimal day = chainDateShiftSpec.secondsToDays(seconds);

        AttItemSpec originAttItem = attItemSpecData.getByBidAndDate(attItemId, chainDate);
        if (LOG.isDebugEnabled()) {
            LOG.debug("AttEvaluator.filterSource attItemId:{},originAttItem is null?:{}",
                    attItemId, originAttItem == null);
        }
        // Only days and seconds are filled; the other constructor slots are null.
        AttItemInstance originAttItemInstance = new AttItemInstance(originAttItem, null, day, seconds, null);

        if (LOG.isDebugEnabled()) {
            LOG.debug("AttEvaluator.filterSource.result:{}", seconds);
        }
        return AttItemValue.builder()
                .parentDataNodes(filterTimeBuckets)
                .attItemInstance(originAttItemInstance)
                .build();
    }

    /**
     * Returns the raw list itself when the data source is null; otherwise keeps the buckets that
     * meet the source's condition, cast to TimeBucketStd.
     */
    private List<TieDataNodeStd> filterDataSource(BizDataSource attDataSource, List<TieDataNodeStd> rawTimeBuckets) {
        List<TieDataNodeStd> filterTimeBuckets = rawTimeBuckets;
        if (attDataSource != null) {
            // The access service is fetched from the application context on each call.
            AccessServiceImpl accessService = WTCAppContextHelper.getBean(AccessServiceImpl.class);
            filterTimeBuckets = accessService.accessFilterByCondition(rawTimeBuckets, attDataSource.getCondition())
                    .stream().map(TimeBucketStd.class::cast).collect(Collectors.toList());
        }
        return filterTimeBuckets;
    }
}
