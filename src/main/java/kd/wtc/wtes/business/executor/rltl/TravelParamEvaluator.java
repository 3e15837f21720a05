/*
 * Builds the business-trip time buckets for one attendance person on one chain date and returns
 * them as the evaluator's result. doEvaluate finds the attendance package and its effective travel
 * rules, then getTimeBucketStdClusterByRule filters the context's raw time buckets. The filters
 * run in order: the business data source condition, the bill travel type, the entry's time source,
 * its limit scope and its date range. Each surviving bucket gets one attendance item. customTime
 * then offers every produced bucket to the TvlEvaluatorExtPlugin extension, which may ask for an
 * extra copied bucket with its own times and item. The isDirectSetRule field carries the rule
 * source from rule lookup into bill retrieval, so rule lookup must run before bucket building.
 */
package kd.wtc.wtes.business.executor.rltl;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.sdk.wtc.wtbs.common.enums.WTCDateRangeSource;
import kd.sdk.wtc.wtes.business.tie.exexutor.tvl.TvlCustomTimeBucketEventArgs;
import kd.sdk.wtc.wtes.business.tie.exexutor.tvl.TvlEvaluatorExtPlugin;
import kd.wtc.wtbs.business.bill.AttfileLimitScopeServiceImpl;
import kd.wtc.wtbs.business.extplugin.WTCPluginProxy;
import kd.wtc.wtbs.business.rulecondition.RuleConditionValues;
import kd.wtc.wtbs.business.timeseq.TimeSeqBo;
import kd.wtc.wtbs.common.bill.AttfileLimitScope;
import kd.wtc.wtbs.common.enums.DateAttribute;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtes.business.core.TieMsgLevel;
import kd.wtc.wtes.business.core.VScope;
import kd.wtc.wtes.business.executor.common.InitHelper;
import kd.wtc.wtes.business.executor.rlotcal.PolicyResultHelp;
import kd.wtc.wtes.business.ext.utils.ContextExtUtil;
import kd.wtc.wtes.business.model.AttFileModel;
import kd.wtc.wtes.business.model.AttItemInstance;
import kd.wtc.wtes.business.model.AttItemSpec;
import kd.wtc.wtes.business.model.AttItemSpecData;
import kd.wtc.wtes.business.model.BizDataSource;
import kd.wtc.wtes.business.model.BizTypeEnum;
import kd.wtc.wtes.business.model.RuleEngineEnum;
import kd.wtc.wtes.business.model.ShiftTableSingle;
import kd.wtc.wtes.business.model.TbAttPackage;
import kd.wtc.wtes.business.model.retrieval.BillRetrievalDimensionResult;
import kd.wtc.wtes.business.model.rlra.PunchCardTagEnum;
import kd.wtc.wtes.business.model.rltl.TravelEntry;
import kd.wtc.wtes.business.model.rltl.TravelRule;
import kd.wtc.wtes.business.service.IDateRangeService;
import kd.wtc.wtes.business.service.impl.AccessServiceImpl;
import kd.wtc.wtes.business.service.impl.DateRangeServiceImpl;
import kd.wtc.wtes.business.std.TieMessageStd;
import kd.wtc.wtes.business.std.chain.TieContextStd;
import kd.wtc.wtes.business.std.chain.TieDataResultStd;
import kd.wtc.wtes.business.std.chain.TieEvaluatorStd;
import kd.wtc.wtes.business.std.datanode.ITimeBucket;
import kd.wtc.wtes.business.std.datanode.TieDataNodeStd;
import kd.wtc.wtes.business.std.datanode.TimeBucket;
import kd.wtc.wtes.business.std.datanode.TimeBucketStd;
import kd.wtc.wtes.business.util.BillTieRetrievalUtil;
import kd.wtc.wtes.business.util.ContextUtil;
import kd.wtc.wtes.common.enums.CardViewDesignerEnum;
import kd.wtc.wtes.common.util.CollectionUtils;

/**
 * Stateful evaluator: getEfficientTravelRuleList writes isDirectSetRule and
 * getTimeBucketStdClusterByRule reads it within the same doEvaluate call.
 */
public class TravelParamEvaluator implements TieEvaluatorStd {
    private static final Log LOG = LogFactory.getLog(TravelParamEvaluator.class);
    /**
     * Reset on each rule lookup and true only when the scene "1" path of getEfficientTravelRuleList
     * returns rules; it is passed to BillTieRetrievalUtil when bill retrieval
     * dimensions are resolved.
     */
    private boolean isDirectSetRule = false;

    @Override
    public TieDataResultStd doEvaluate(TieContextStd context) {
        // Passes null for the data nodes; the two-argument version reads its input from
        // context.getRawTimeBuckets instead.
        return doEvaluate(context, null);
    }

    @Override
    public TieDataResultStd doEvaluate(TieContextStd context, List<TieDataNodeStd> dataNodes) {

        LocalDate chainDate = context.getChainDate();
        long attPersonId = context.getAttPersonId();

        if (LOG.isDebugEnabled()) {
            LOG.debug("travel evaluator start,personId=[{}],chainDate=[{}]", attPersonId, chainDate);
        }
        // 获取员工信息
        AttFileModel attFileModel = ContextUtil.getCurrentAttFile(context);
        // 获取考勤方案
        TbAttPackage travelPlan = attFileModel.getAttTbPackage(chainDate);
        // Without an attendance package for the chain date there are no rules to apply, so the day
        // is excluded with a warning rather than failing.
        if (travelPlan == null) {
            return TieDataResultStd.exclusion(new TieMessageStd(TieMsgLevel.WARNING, String.format("There is no travelPlan exists for attPersonId=%s, chainDate=%s", attPersonId, chainDate)));
        }

        // 获取班表
        ShiftTableSingle shiftTableSingle = ContextUtil.getCurrentShiftTable(context);
        // 获取考勤项目说明对象
        AttItemSpecData attItemSpecData = ContextUtil.getAttItemSpecData(context);

        // 获取出差政策
        List<TravelRule> efficientTravelRuleList = getEfficientTravelRuleList(chainDate, travelPlan, context);
        // Null and empty rule lists are treated alike: the date is excluded with a warning.
        if (efficientTravelRuleList == null || efficientTravelRuleList.isEmpty()) {
            return TieDataResultStd.exclusion(new TieMessageStd(TieMsgLevel.WARNING, String.format("There is no travelRule exists for attPersonId=%s, chainDate=%s", attPersonId, chainDate)));
        }

        // 生成出差对象
        List<TimeBucket> dataNodesCluster =
                getTimeBucketStdClusterByRule(context, efficientTravelRuleList, chainDate, shiftTableSingle, attItemSpecData);
        // 定制出差时间
        List<TimeBucket> timeBucketList = customTime(context, dataNodesCluster, shiftTableSingle, chainDate);
        // Custom buckets are appended after the rule-built ones, so the success result holds both
        // the originals and any plugin-defined copies.
        dataNodesCluster.addAll(timeBucketList);

        return TieDataResultStd.success(dataNodesCluster);
    }

    private List<TimeBucket> customTime(TieContextStd context, List<TimeBucket> dataNodesCluster, ShiftTableSingle shiftTableSingle, LocalDate chainDate) {
        // Returns only new buckets; the input buckets are never modified here, because each custom
        // bucket is a clone.
        List<TimeBucket> timeBucketList = new ArrayList<>(dataNodesCluster.size());
        AttItemSpecData attItemSpecData = ContextUtil.getAttItemSpecData(context);
        for (TimeBucket timeBucket : dataNodesCluster) {
            LocalDateTime startTime = timeBucket.getStartTime();
            LocalDateTime endTime = timeBucket.getEndTime();
            // A bucket with no start time (or, on the next line, no end time) is judged by the
            // chain date's attribute instead, so the plugin always gets a holiday flag.
            boolean startDateIsHoliDay = startTime == null ? DateAttribute.HOLIDAY == shiftTableSingle.getDateAttribute(chainDate) : DateAttribute.HOLIDAY == shiftTableSingle.getDateAttribute(startTime.toLocalDate());
            boolean endDateIsHoliDay = endTime == null ? DateAttribute.HOLIDAY == shiftTableSingle.getDateAttribute(chainDate) : DateAttribute.HOLIDAY == shiftTableSingle.getDateAttribute(endTime.toLocalDate());
            TvlCustomTimeBucketEventArgs tvlCustomTimeBucketEventArgs = new TvlCustomTimeBucketEventArgs(startTime, endTime, startDateIsHoliDay, endDateIsHoliDay);
            // 0 serves as the "no custom item" marker: if the plugin leaves the id at 0, the
            // bucket is skipped at the check below.
            tvlCustomTimeBucketEventArgs.setAttItemId(0L);
            WTCPluginProxy<TvlEvaluatorExtPlugin> pluginProxy = (WTCPluginProxy<TvlEvaluatorExtPlugin>) ContextExtUtil.getExtPlugin(context, TvlEvaluatorExtPlugin.class.getName());
            pluginProxy.invokeReplace(tvlPlugin -> tvlPlugin.onTvlCustomTime(tvlCustomTimeBucketEventArgs));
            // A plugin that clears the item id to null also causes the bucket to be skipped,
            // before the debug log reads any of its fields.
            if (Objects.isNull(tvlCustomTimeBucketEventArgs) || Objects.isNull(tvlCustomTimeBucketEventArgs.getAttItemId())) {
                if (LOG.isDebugEnabled()) {
                    LOG.debug("tvlCustomTimeBucket is null");
                }
                continue;
            }
            if (LOG.isDebugEnabled()) {
                LOG.debug("tvlCustomTimeBucket startTime:{},endTime:{},attItemId:{}", tvlCustomTimeBucketEventArgs.getStartTime(), tvlCustomTimeBucketEventArgs.getEndTime(), tvlCustomTimeBucketEventArgs.getAttItemId());
            }
            if (tvlCustomTimeBucketEventArgs.getAttItemId() == 0L) {
                continue;
            }
            // 获取项目说明ID
            AttItemSpec tvlCustomAttItemSpec = attItemSpecData.getByBidAndDate(tvlCustomTimeBucketEventArgs.getAttItemId(), chainDate);
            // An item id with no version valid on the chain date yields no bucket instead of an
            // item without a spec.
            if (tvlCustomAttItemSpec == null) {
                continue;
            }
            // 获取bucket
            TimeBucket bucket = timeBucket.clone();
            bucket.setStartTime(tvlCustomTimeBucketEventArgs.getStartTime());
            bucket.setEndTime(tvlCustomTimeBucketEventArgs.getEndTime());
            bucket.setTimeIntervalInSeconds(tvlCustomTimeBucketEventArgs.getTbSecond().intValue());
            // 获取考勤项目
            AttItemInstance attItem = InitHelper.createAttItem(chainDate, BigDecimal.valueOf(bucket.getDurationOfSecond()), shiftTableSingle, tvlCustomAttItemSpec);
            // 设置明细关系
            bucket.setAttItemInstances(Collections.singletonList(attItem));
            timeBucketList.add(bucket);
        }

        return timeBucketList;
    }

    private List<TravelRule> getEfficientTravelRuleList(LocalDate chainDate, TbAttPackage travelPlan, TieContextStd context) {
        // Scene "1" takes each rule time sequence's version valid on the chain date, skipping null
        // sequences and dates no version covers. If none remain, it falls through to the policy
        // lookup below.
        isDirectSetRule = false;
        if ("1".equals(travelPlan.getSceneNumber())) {
            List<TravelRule> result = new ArrayList<>(travelPlan.getTravelRuleBoList().size());
            for (TimeSeqBo<TravelRule> ruleTimeSeqBo : travelPlan.getTravelRuleBoList()) {
                TravelRule rule = ruleTimeSeqBo != null ? ruleTimeSeqBo.getVersionByDate(chainDate) : null;
                if (null != rule) {
                    result.add(rule);
                }
            }
            if (CollectionUtils.isNotEmpty(result)) {
                isDirectSetRule = true;
                return result;
            }
        }

        //获取考勤政策
        return PolicyResultHelp.getRuleConfigByPolicyResult(RuleEngineEnum.tp, context, travelPlan);

    }

    /**
     * 构造出差时间对
     *
     * @param context          上下文
     * @param chainDate        遍历日
     * @param shiftTableSingle 班表
     * @param specData         项目说明
     * @return List<TimeBucket> 出差明细条目
     */
    private List<TimeBucket> getTimeBucketStdClusterByRule(TieContextStd context
            , List<TravelRule> efficientTravelRuleList
            , LocalDate chainDate
            , ShiftTableSingle shiftTableSingle
            , AttItemSpecData specData) {

        List<TimeBucket> result = new LinkedList<>();
        AccessServiceImpl accessService = (AccessServiceImpl) WTCAppContextHelper.getBean(AccessServiceImpl.class);
        List<TieDataNodeStd> timeBucketStdList = context.getRawTimeBuckets();
        // 获取业务数据源
        BizDataSource travelDataSource = ContextUtil.getConfigMix(context).getDataSource(BizTypeEnum.BUSINESS);
        // Without a business data source no raw bucket can be matched, so an empty immutable list
        // is returned.
        if (travelDataSource == null) {
            if (LOG.isDebugEnabled()) {
                LOG.debug("TravelParamEvaluator.getTimeBucketStdClusterByRule travelDataSource is null");
            }
            return Collections.emptyList();
        }
        // First filter: keeps only the raw buckets that satisfy the business data source
        // condition.
        List<TieDataNodeStd> matchedRuleDNSList = accessService.accessFilterByCondition(timeBucketStdList, travelDataSource.getCondition());

        if (LOG.isDebugEnabled()) {
            LOG.debug("通过数据源过滤后的时间对{}", matchedRuleDNSList.size());
        }
        // Groups the matched buckets by their bill's travel type id; every node must be a
        // TimeBucketStd, and a null type id would make groupingBy throw.
        Map<Long,
                List<TieDataNodeStd>> map = matchedRuleDNSList.stream().collect(Collectors.groupingBy(tbs -> ((TimeBucketStd) tbs).getAttendanceBillTag().getTlBillTypeId()));

        AttItemSpecData attItemSpecData = ContextUtil.getAttItemSpecData(context);
        IDateRangeService dateRangeService = new DateRangeServiceImpl();
        if (CollectionUtils.isNotEmpty(efficientTravelRuleList)) {
            // Only the first effective rule is used; it is also stored as a chain-scoped context
            // variable for later steps in the same chain.
            TravelRule rule = efficientTravelRuleList.get(0);
            context.setVariable("WTES_TVL_RULE_PARAM", rule, VScope.CHAIN);
            Map<Long, AttfileLimitScope> limitScopeMap = ContextUtil.getLimitScopeMap(context);
            AttfileLimitScopeServiceImpl attfileLimitScopeService = new AttfileLimitScopeServiceImpl();
            // Bill retrieval dimensions are resolved once per rule and shared by the limit-scope
            // filter and every entry's date-range filter.
            Set<BillRetrievalDimensionResult> billRetrievalResult = BillTieRetrievalUtil.getTpBillRetrievalResultOfDate(context, isDirectSetRule,rule);
            // An entry survives when the person's limit scope matches it, directly or through at
            // least one retrieval dimension.
            List<TravelEntry> legalRuleEntrys = rule.getTravelEntries().stream()
                    .filter(travelEntry1 -> filterLimitScope(limitScopeMap, context, billRetrievalResult, attfileLimitScopeService, travelEntry1))
                    .collect(Collectors.toList());

            for (TravelEntry travelEntry : legalRuleEntrys) {
                Long tarTravelTypeId = travelEntry.getTravelType().getId();
                // 获取出差规则引用出差类型ID
                List<TieDataNodeStd> filterDataNodes = map.get(tarTravelTypeId);
                if (CollectionUtils.isEmpty(filterDataNodes)) {
                    continue;
                }
                if (LOG.isDebugEnabled()) {
                    LOG.debug("通过出差类型过滤后的时间对{}", filterDataNodes.size());
                }
                // Filters on a new list built by the stream, so narrowing here does not change the
                // grouped lists reused by other entries.
                filterDataNodes = filterDataNodes.stream().filter(tieDataNodeStd -> filter(travelEntry.getTimeSource(), (ITimeBucket) tieDataNodeStd)).collect(Collectors.toList());
                List<TimeBucket> dateRangBucket = filterDateRang(context, filterDataNodes, travelEntry, billRetrievalResult, dateRangeService);
                if (WTCCollections.isEmpty(dateRangBucket)) {
                    continue;
                }

                if (LOG.isDebugEnabled()) {
                    LOG.debug("通过出差取数的时间对{}", dateRangBucket.size());
                }
                // peek changes the buckets returned by filterDateRang in place: each one records
                // the entry and gets exactly one item, sized by its seconds and spec'd by the
                // entry's oriAtt as of the chain date.
                List<TimeBucket> timeBuckets = dateRangBucket.stream().peek(timeBucket -> {
                    timeBucket.setMatchedRule(travelEntry);
                    List<AttItemInstance> attItemInstances = new LinkedList<>();
                    AttItemInstance attItem =
                            InitHelper.createAttItem(chainDate, BigDecimal.valueOf(timeBucket.getDurationOfSecond()), shiftTableSingle
                                    , attItemSpecData.getByBidAndDate(travelEntry.getOriAtt(), chainDate));
                    attItemInstances.add(attItem);
                    timeBucket.setAttItemInstances(attItemInstances);
                }).collect(Collectors.toList());
                result.addAll(timeBuckets);
            }
        }
        return result;
    }

    /**
     * Maps the entry's time-source code to a rule. For example, WORKUNIONOFF keeps a bucket with a
     * normal punch tag even when its bill is not on business, while WORKMIXEDCARD would drop it.
     */
    private static boolean filter(Long dataSource, ITimeBucket next) {
        CardViewDesignerEnum cardViewEnum = CardViewDesignerEnum.from(dataSource);
        switch (cardViewEnum) {
            //工作单取数，过滤单据时间对中的非工作单
            case WORKBILL:
                return next.getAttendanceBillTag().isOnBusiness();
            //刷卡取数,过滤单据时间对中的合法刷卡时间对
            case CARDPOINT:
                return next.getPunchCardTag().contains(PunchCardTagEnum.NORMAL.code);
            //混合取数，既要判断是否合法刷卡，也要工作单来源不为NULL
            case WORKMIXEDCARD:
                return next.getPunchCardTag().contains(PunchCardTagEnum.NORMAL.code) && next.getAttendanceBillTag().isOnBusiness();
            //用刷卡或者工作单的时间对
            case WORKUNIONOFF:
                return next.getPunchCardTag().contains(PunchCardTagEnum.NORMAL.code) || next.getAttendanceBillTag().isOnBusiness();
            default:
                // Codes outside the four handled sources drop every bucket, so an entry with such
                // a source produces nothing.
                return false;
        }
    }

    private boolean filterLimitScope(Map<Long, AttfileLimitScope> limitScopeMap, TieContextStd context, Set<BillRetrievalDimensionResult> billRetrievalResult, AttfileLimitScopeServiceImpl attfileLimitScopeService, TravelEntry travelEntry1) {
        // The person's limit scope is looked up by the attendance file version id from the current
        // subject entry.
        AttfileLimitScope attfileLimitScope = limitScopeMap.get(context.getAttSubjectEntry().getAttFileVid());
        // With no retrieval dimensions the match uses the limit scope alone; otherwise one
        // matching dimension is enough.
        if (WTCCollections.isEmpty(billRetrievalResult)) {
            return attfileLimitScopeService.matchLimit(attfileLimitScope, travelEntry1.getLimitScope());
        }
        for (BillRetrievalDimensionResult dimensionResult : billRetrievalResult) {
            RuleConditionValues retrievalDimension = dimensionResult.getRetrievalDimension();
            boolean res = attfileLimitScopeService.matchLimit(attfileLimitScope, travelEntry1.getLimitScope(), retrievalDimension);
            if (res) {
                return true;
            }
        }
        return false;
    }

    private List<TimeBucket> filterDateRang(TieContextStd context, List<TieDataNodeStd> filterDataNodes, TravelEntry travelEntry, Set<BillRetrievalDimensionResult> billRetrievalResult, IDateRangeService dateRangeService) {
        // Every node is cast to TimeBucketStd, so a node of another type throws a
        // ClassCastException here.
        List<TimeBucketStd> timeBucketLists = filterDataNodes.stream().map(TimeBucketStd.class::cast).collect(Collectors.toList());
        if (WTCCollections.isEmpty(timeBucketLists)) {
            return Collections.emptyList();
        }
        List<TimeBucket> result = Lists.newArrayListWithExpectedSize(timeBucketLists.size());
        for (TimeBucketStd timeBucketStd : timeBucketLists) {
            // With no retrieval dimensions each bucket is filtered once by the entry's date
            // condition.
            if (WTCCollections.isEmpty(billRetrievalResult)) {
                List<TimeBucket> timeBuckets = dateRangeService.filterDataNode(WTCDateRangeSource.TP, context, timeBucketStd, travelEntry.getDateConditionAccessDto());
                if (WTCCollections.isNotEmpty(timeBuckets)) {
                    result.addAll(timeBuckets);
                }
                continue;
            }
            for (BillRetrievalDimensionResult dimensionResult : billRetrievalResult) {
                RuleConditionValues retrievalDimension = dimensionResult.getRetrievalDimension();
                List<TimeBucket> timeBuckets = dateRangeService.filterDataNode(WTCDateRangeSource.TP, context, timeBucketStd, travelEntry.getDateConditionAccessDto(), retrievalDimension);
                if (WTCCollections.isNotEmpty(timeBuckets)) {
                    result.addAll(timeBuckets);
                    // Stops at the first dimension that yields buckets, so one source bucket is
                    // never added again for each later dimension that would also match.
                    break;
                }
            }
        }
        return result;
    }

}
