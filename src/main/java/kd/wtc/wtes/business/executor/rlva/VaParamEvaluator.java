/*
 * Turns one person's raw vacation time buckets for the chain date into buckets that each carry a
 * matched vacation calculate rule and a single attendance item instance. doEvaluate checks the
 * input, finds the vacation plan for the date, sorts the raw buckets and calls dealParam, which
 * relies on filterDatasource to attach rules. filterDatasource finds the vacation rule and
 * publishes it as the chain-scope variable "WTES_VA_RULE_PARAM". It then narrows buckets by any
 * configured VA data source, narrows calculate rules by the attendance file's limit scope, and
 * pairs each remaining rule with buckets that pass its date range, position and vacation type
 * checks. Missing buckets or plans end in shared warning exclusions, and a missing rule throws
 * WtesBizException.
 */
package kd.wtc.wtes.business.executor.rlva;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.wtc.wtbs.common.enums.WTCDateRangeSource;
import kd.wtc.wtbs.business.bill.AttfileLimitScopeServiceImpl;
import kd.wtc.wtbs.business.bill.IAttfileLimitScopeService;
import kd.wtc.wtbs.business.rulecondition.RuleConditionValues;
import kd.wtc.wtbs.common.bill.AttfileLimitScope;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtes.business.core.TieMsgLevel;
import kd.wtc.wtes.business.core.VScope;
import kd.wtc.wtes.business.executor.common.InitHelper;
import kd.wtc.wtes.business.model.AttFileModel;
import kd.wtc.wtes.business.model.AttItemInstance;
import kd.wtc.wtes.business.model.AttItemSpec;
import kd.wtc.wtes.business.model.AttItemSpecData;
import kd.wtc.wtes.business.model.BizDataSource;
import kd.wtc.wtes.business.model.BizTypeEnum;
import kd.wtc.wtes.business.model.RawTimeBucket;
import kd.wtc.wtes.business.model.VaAttPackage;
import kd.wtc.wtes.business.model.retrieval.BillRetrievalDimensionResult;
import kd.wtc.wtes.business.model.rlra.TimeBucketPositionEnum;
import kd.wtc.wtes.business.model.rlva.VaCalculateRule;
import kd.wtc.wtes.business.model.rlva.VaRulePackage;
import kd.wtc.wtes.business.service.IDateRangeService;
import kd.wtc.wtes.business.service.impl.AccessServiceImpl;
import kd.wtc.wtes.business.service.impl.DateRangeServiceImpl;
import kd.wtc.wtes.business.std.TieMessageStd;
import kd.wtc.wtes.business.std.chain.TieContextStd;
import kd.wtc.wtes.business.std.chain.TieDataResultStd;
import kd.wtc.wtes.business.std.chain.TieEvaluatorStd;
import kd.wtc.wtes.business.std.datanode.TieDataNodeStd;
import kd.wtc.wtes.business.std.datanode.TimeBucket;
import kd.wtc.wtes.business.std.datanode.TimeBucketStd;
import kd.wtc.wtes.business.util.BillTieRetrievalUtil;
import kd.wtc.wtes.business.util.ContextUtil;
import kd.wtc.wtes.common.lang.WtesBizException;
import kd.wtc.wtes.common.util.CollectionUtils;

/**
 * 休假参数处理
 */
public class VaParamEvaluator implements TieEvaluatorStd {

    /**
     * Exclusion results are built once when the class loads and are shared by every evaluation;
     * the warning text is loaded at that point.
     */
    private static final TieDataResultStd VA_EXCLUSION = TieDataResultStd.exclusion(
            new TieMessageStd(TieMsgLevel.WARNING, getWarnMsg1()));

    private static String getWarnMsg1() {
        return ResManager.loadKDString("没有休假相关的时间对。",
                "VaParamEvaluator_0", "wtc-wtes-business",  new Object[0]);
    }

    private static final TieDataResultStd VA_NO_PLAN_EXCLUSION = TieDataResultStd.exclusion(
            new TieMessageStd(TieMsgLevel.WARNING, getWarnMsg2()));

    private static String getWarnMsg2() {
        return ResManager.loadKDString("当前核算日期没有休假相关的有效方案。",
                "VaParamEvaluator_1", "wtc-wtes-business",  new Object[0]);
    }

    private static final Log LOG = LogFactory.getLog(VaParamEvaluator.class);
    /**
     * Rewritten from the plan's rule way on every filterDatasource call before anything reads it,
     * so its initial true is never used by the code here.
     */
    private boolean isDirectSetRule = true;

    @Override
    public TieDataResultStd doEvaluate(TieContextStd context) {
        if (LOG.isDebugEnabled()) {
            LOG.debug("进入休假参数计算逻辑{}", context.getRawTimeBuckets().size());
        }
        // When VaCalHelper.checkEmpty reports true, evaluation ends with the no-time-bucket
        // exclusion before the raw buckets are read.
        if (VaCalHelper.checkEmpty(context)) {
            return VA_EXCLUSION;
        }
        List<TieDataNodeStd> rawTimeBuckets = context.getRawTimeBuckets();
        return doEvaluate(context, rawTimeBuckets);
    }

    @Override
    public TieDataResultStd doEvaluate(TieContextStd context, List<TieDataNodeStd> rawTimeBuckets) {
        // This entry can also be called directly with a caller's list, so a null or empty list is
        // checked again and gives the same exclusion.
        if (CollectionUtils.isEmpty(rawTimeBuckets)) {
            return VA_EXCLUSION;
        }

        LocalDate chainDate = context.getChainDate();
        long attPersonId = context.getAttPersonId();
        AttFileModel attFileModel = ContextUtil.getCurrentAttFile(context);
        // 匹配到的考勤假期方案
        VaAttPackage attVaPackage = attFileModel.getAttVaPackage(chainDate);
        // No vacation plan valid on the chain date means no rule can be matched, so the evaluation
        // is excluded with a warning instead of failing.
        if (attVaPackage == null) {
            return VA_NO_PLAN_EXCLUSION;
        }
        AttItemSpecData attItemSpecData = ContextUtil.getAttItemSpecData(context);
        // Sorting happens before filtering, so the matched buckets keep the sorted order within
        // each rule.
        RawTimeBucket rawTimeBucket = RawTimeBucket.sorted(rawTimeBuckets);
        if (LOG.isDebugEnabled()) {
            LOG.debug("休假参数计算逻辑,入参时间对{},核算人{},核算时间{}", rawTimeBucket.getTimeBuckets().toString(),
                    attPersonId, chainDate);
        }

        try {
            List<TimeBucket> timeBuckets =
                    dealParam(context, attVaPackage, rawTimeBucket, attItemSpecData);
            if (LOG.isDebugEnabled()) {
                LOG.debug("休假参数计算逻辑结束，返回时间对{},核算人{},核算时间{}", timeBuckets.toString(),
                        attPersonId, chainDate);
            }
            return TieDataResultStd.success(timeBuckets);
        } catch (Exception ex) {
            // Business exceptions propagate unchanged. Any other exception is logged with its
            // stack trace and rethrown as WtesBizException carrying only the message.
            if (ex instanceof WtesBizException) {
                throw ex;
            }
            LOG.warn("考勤核算异常， 异常信息", ex);
            throw new WtesBizException(ex.getMessage());
        }
    }

    /**
     * 休假参数设置
     */
    public List<TimeBucket> dealParam(TieContextStd context,
        VaAttPackage attVaPackage, RawTimeBucket rawTimeBucket, AttItemSpecData attItemSpecData) {
        // 休假规则过滤逻辑
        List<TimeBucket> tieDataNodeStdList =
            filterDatasource(context, attVaPackage, rawTimeBucket);
        // 根据匹配的假期规则获取假期类型标准，替换时间对的考勤项目
        for (TimeBucket timeBucket : tieDataNodeStdList) {
            // Every bucket returned by filterDatasource had setMatchedRule called on it, so the
            // rule cast is expected to succeed. The item spec is looked up by the rule's origin id
            // and the chain date.
            AttItemSpec attItemSpec = attItemSpecData.getByBidAndDate(
                ((VaCalculateRule) timeBucket.getMatchedRule(VaCalculateRule.class)).getOriginId(),
                context.getChainDate());
            // Each bucket gets a fresh list holding exactly one item instance, built from the
            // bucket's duration in seconds, the current shift table and the looked-up spec. This
            // replaces whatever item instances the bucket carried before.
            List<AttItemInstance> attItemInstances = new ArrayList<>(16);
            attItemInstances.add(InitHelper.createAttItem(context.getChainDate(),
                timeBucket.getDurationOfSecond(), ContextUtil.getCurrentShiftTable(context),
                attItemSpec));
            timeBucket.setAttItemInstances(attItemInstances);
        }

        return tieDataNodeStdList;
    }

    /**
     * 规则预处理
     */
    private List<TimeBucket> filterDatasource(TieContextStd context,
        VaAttPackage attVaPackage, RawTimeBucket rawTimeBucket) {
        // 匹配到的假期规则
        VaRulePackage vaRule = VaCalHelper.getVaRule(attVaPackage, context);
        // 规则方式不为"2"时为直接设置规则
        isDirectSetRule = !HRStringUtils.equalsIgnoreCase("2", attVaPackage.getRuleWay());
        // The flag is updated before this null check, so it reflects the current plan even when
        // the method throws here.
        if (vaRule == null) {
            String errorMsg = ResManager.loadKDString("未找到休假规则，请联系管理员。",
                "VaParamEvaluator_2", "wtc-wtes-business", new Object[0]);
            throw new WtesBizException(errorMsg);
        }
        if (LOG.isDebugEnabled()) {
            LOG.debug("vaRule:{} number:{}", vaRule.getId(), vaRule.getNumber());
        }
        // Storing the rule at chain scope lets later evaluators in the same chain read the matched
        // rule without looking it up again.
        context.setVariable("WTES_VA_RULE_PARAM", vaRule, VScope.CHAIN);

        // 已匹配TimeBucker结果
        List<TimeBucket> allDataNodes = new ArrayList<>(10);
        // The access service works on TieDataNodeStd, so the sorted buckets are cast up front and
        // cast back to TimeBucketStd after filtering.
        List<TieDataNodeStd> dataNodeStdList = rawTimeBucket.getTimeBuckets().stream()
            .map(TieDataNodeStd.class::cast).collect(Collectors.toList());
        // 1.所有时间对数据源过滤
        BizDataSource dataSource = ContextUtil.getConfigMix(context).getDataSource(BizTypeEnum.VA);
        List<TimeBucketStd> vaStdDateNodes = null;
        // With a VA data source configured, only buckets meeting its condition continue. Otherwise
        // every sorted raw bucket is kept.
        if (Objects.nonNull(dataSource)) {
            // 有数据源配置
            AccessServiceImpl accessService =
                (AccessServiceImpl)WTCAppContextHelper.getBean(AccessServiceImpl.class);
            vaStdDateNodes =
                accessService.accessFilterByCondition(dataNodeStdList, dataSource.getCondition())
                    .stream().map(TimeBucketStd.class::cast).collect(Collectors.toList());
        } else {
            // 无数据源配置
            vaStdDateNodes = rawTimeBucket.getTimeBuckets();
        }
        if (LOG.isDebugEnabled()) {
            LOG.debug("通过数据源过滤后的时间对{}", vaStdDateNodes);
        }
        // 人员档案的限定范围
        Map<Long, AttfileLimitScope> limitScopeMap = ContextUtil.getLimitScopeMap(context);

        // 2.当前规则下所有计算规则
        List<VaCalculateRule> vaCalculateRules = vaRule.getVaCalculateRules();

        if (LOG.isDebugEnabled()) {
            LOG.debug("before matchLimit.vaCalculateRules is :{}", vaCalculateRules.size());
        }
        // The retrieval result is computed once and reused by both the limit-scope filter and the
        // date-range filter below, with isDirectSetRule already set for this plan.
        Set<BillRetrievalDimensionResult> billRetrievalResult =
            BillTieRetrievalUtil.getVaBillRetrievalResultOfDate(context, isDirectSetRule, vaRule);
        // 按限定范围过滤计算规则
        vaCalculateRules = vaRule.getVaCalculateRules().stream().filter(
            (calculateRule) -> filterLimitScope(limitScopeMap, context, billRetrievalResult,
                calculateRule)).collect(Collectors.toList());

        if (LOG.isDebugEnabled()) {
            LOG.debug("after matchLimit.vaCalculateRules is :{}", vaCalculateRules.size());
        }
        // One date range service instance is shared by every calculate rule in the loop.
        DateRangeServiceImpl dateRangeService = new DateRangeServiceImpl();
        // 3.计算规则作用范围过滤
        VaCalculateRule ruleEntry;
        List<TimeBucket> timeBuckets;
        // Rules are tried in list order and every bucket a rule accepts is appended, so the result
        // is grouped by rule in rule order.
        for (int i = 0; i < vaCalculateRules.size(); i++) {
            ruleEntry = vaCalculateRules.get(i);
            timeBuckets = filterDateRang(context, vaStdDateNodes, ruleEntry, billRetrievalResult,
                    dateRangeService);
            if (WTCCollections.isEmpty(timeBuckets)) {
                continue;
            }
            if (LOG.isDebugEnabled()) {
                LOG.debug("filter by dateRangeService result {}", timeBuckets);
            }
            for (TimeBucket timeBucket : timeBuckets) {
                // Only buckets positioned in shift or in non-plan time can take a vacation rule;
                // any other position is skipped.
                if (!(TimeBucketPositionEnum.IN_SHIFT == timeBucket
                    .getTimeBucketPosition() || TimeBucketPositionEnum.NON_PLAN_TIME == timeBucket
                    .getTimeBucketPosition())) {
                    continue;
                }
                // 先假期类型过滤
                if (!Long.valueOf(ruleEntry.getVaTypeId()).equals(
                    timeBucket.getAttendanceBillTag().getVaBillTypeId())) {
                    // Long.valueOf makes the comparison a Long.equals against the bucket's
                    // vacation bill type id, so a null bill type id never matches.
                    continue;
                }
                // 规则数据装载
                timeBucket.setMatchedRule(ruleEntry);
                // The rule is set on the bucket object returned by the date filter, and dealParam
                // later reads it back from there.
                allDataNodes.add(timeBucket);
            }
        }
        return allDataNodes;
    }

    /**
     * 计算规则限定范围过滤
     */
    private boolean filterLimitScope(Map<Long, AttfileLimitScope> limitScopeMap, TieContextStd context,
        Set<BillRetrievalDimensionResult> billRetrievalResult, VaCalculateRule travelEntry) {
        // A new scope service is created for each rule tested.
        IAttfileLimitScopeService scopeService = new AttfileLimitScopeServiceImpl();
        // The scope is keyed by the attendance file version id. With no entry, a null scope is
        // passed to matchLimit.
        AttfileLimitScope attfileLimitScope =
            limitScopeMap.get(context.getAttSubjectEntry().getAttFileVid());
        // Without retrieval dimensions, the rule is matched on its limit JSON alone. Otherwise the
        // rule passes if any one dimension matches; for example, with three dimensions where the
        // second matches, true is returned without testing the third.
        if (WTCCollections.isEmpty(billRetrievalResult)) {
            return scopeService.matchLimit(attfileLimitScope, travelEntry.getLimitJson());
        }
        // 循环匹配
        for (BillRetrievalDimensionResult dimensionResult : billRetrievalResult) {
            RuleConditionValues retrievalDimension = dimensionResult.getRetrievalDimension();
            boolean res =
                scopeService.matchLimit(attfileLimitScope, travelEntry.getLimitJson(), retrievalDimension);
            if (res) {
                // 已匹配则返回
                return true;
            }
        }
        // A non-empty dimension set where no dimension matches drops this calculate rule from
        // every bucket.
        return false;
    }

    /**
     * 作用范围过滤逻辑
     * @param billRetrievalResult 单据业务分类结果
     */
    private List<TimeBucket> filterDateRang(TieContextStd context,
        List<TimeBucketStd> timeBucketLists, VaCalculateRule travelEntry,
        Set<BillRetrievalDimensionResult> billRetrievalResult,
        IDateRangeService dateRangeService) {
        // No buckets after source filtering means this rule matches nothing, and the caller skips
        // it.
        if (WTCCollections.isEmpty(timeBucketLists)) {
            return Collections.emptyList();
        }
        List<TimeBucket> result = Lists.newArrayListWithExpectedSize(timeBucketLists.size());
        for (TimeBucketStd timeBucketStd : timeBucketLists) {
            // With no retrieval dimensions, each bucket is filtered by the rule's date condition
            // alone, and every bucket the service returns is kept.
            if (WTCCollections.isEmpty(billRetrievalResult)) {
                // 没有分类结果时不传分类条件
                List<TimeBucket> timeBuckets = dateRangeService.filterDataNode(
                    WTCDateRangeSource.VP, context, timeBucketStd,
                        travelEntry.getDateConditionAccessDto());
                if (WTCCollections.isNotEmpty(timeBuckets)) {
                    result.addAll(timeBuckets);
                }
                continue;
            }
            // 循环匹配
            for (BillRetrievalDimensionResult dimensionResult : billRetrievalResult) {
                RuleConditionValues retrievalDimension = dimensionResult.getRetrievalDimension();
                List<TimeBucket> timeBuckets = dateRangeService.filterDataNode(WTCDateRangeSource.VP,
                        context, timeBucketStd, travelEntry.getDateConditionAccessDto(),
                        retrievalDimension);
                if (WTCCollections.isNotEmpty(timeBuckets)) {
                    // 已匹配则跳过
                    result.addAll(timeBuckets);
                    break;
                }
            }
        }
        // The result may hold several buckets for one input bucket, depending on what
        // filterDataNode returns.
        return result;
    }
}
