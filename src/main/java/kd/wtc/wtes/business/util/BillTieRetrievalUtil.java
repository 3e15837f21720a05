/*
 * Loads attendance bill retrieval results and gives each rule engine the part that belongs to one
 * person on one attendance day. The constructor runs one batch retrieval over five categories (BT,
 * VA, OT, time_cut, ex) when init params exist, and keeps the context and DB dimension results in
 * a BillRetrievalValueData. The static lookups take a TieContextStd and work in one of two ways.
 * With isDirectSetRule true they read the prebuilt view stored under the init param key
 * "RETRIEVEL". With it false they build BillRetrievalArgs for a single rule version and run a
 * fresh one-day retrieval. Time-cut lookups return the first match for the previous day, the day
 * itself and the next day.
 */
package kd.wtc.wtes.business.util;

import java.time.LocalDate;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.wtc.wtbd.business.retrieval.service.RetrievalRuleMatchDimension;
import kd.wtc.wtbs.business.IEntity;
import kd.wtc.wtbs.business.daterange.access.ConditionDto;
import kd.wtc.wtbs.business.rulecondition.RuleConditionValues;
import kd.wtc.wtbs.common.util.Tuples.Tuple3;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.time.StopWatch;
import kd.wtc.wtes.business.core.init.InitParam;
import kd.wtc.wtes.business.model.AttBillTimeBucket;
import kd.wtc.wtes.business.model.retrieval.BillRetrievalArgs;
import kd.wtc.wtes.business.model.retrieval.BillRetrievalDimensionResult;
import kd.wtc.wtes.business.model.retrieval.BillRetrievalValueData;
import kd.wtc.wtes.business.model.rlex.ExConfig;
import kd.wtc.wtes.business.model.rlotcal.OtRulePackage;
import kd.wtc.wtes.business.model.rlotcal.TimeCut;
import kd.wtc.wtes.business.model.rltl.TravelRule;
import kd.wtc.wtes.business.model.rlva.VaRulePackage;
import kd.wtc.wtes.business.service.retrieval.BillRetrievalService;
import kd.wtc.wtes.business.std.chain.TieContextStd;

public class BillTieRetrievalUtil {
    private static final Log LOG = LogFactory.getLog(BillTieRetrievalUtil.class);

    /**
     * 单据查询视图
     */
    private BillRetrievalValueData retrievalValueData;

    /**
     * Runs the batch retrieval once, covering every category the static lookups ask for. When
     * initParams is empty, no query runs and the held value data stays empty but not null; in that
     * case only the begin message is logged.
     */
    public BillTieRetrievalUtil(InitParam initRequest) {
        this.retrievalValueData = new BillRetrievalValueData();
        LOG.info("BillTieRetrievalUtil.BillTieRetrievalUtil begin");
        StopWatch stopWatch = StopWatch.createStarted();
        Map<String, Object> initParams = initRequest.getInitParams();
        if (WTCCollections.isNotEmpty(initParams)) {
            BillRetrievalArgs args = new BillRetrievalArgs();
            args.setCategoryList(Lists.newArrayList("BT", "VA", "OT", "time_cut", "ex"));
            args.setInitParams(initParams);
            // buildArgs runs after both setters, so it sees the category list and the init params.
            // The args' context and DB dimension results are read only after beginRetrieval
            // returns.
            args.buildArgs();

            BillRetrievalService.getInstance().beginRetrieval(args);

            retrievalValueData.setContextDimensionResult(args.getContextDimensionResult());
            retrievalValueData.setDbDimensionResult(args.getDbDimensionResult());
            stopWatch.stop();
            LOG.info("BillTieRetrievalUtil.BillTieRetrievalUtil end,cost:{}",stopWatch.getTime());
        }
    }

    /**
     * Never returns null, because the constructor always creates the value data even when no
     * retrieval ran.
     */
    public BillRetrievalValueData getRetrievalValueData() {
        return retrievalValueData;
    }

    /**
     *
     * 出差查询符合配置对应的个人、考勤日期的单据查询视图
     * @param context 溯源上下文
     * @param isDirectSetRule 取构造上下文(true) or 现场执行计算（false）
     * @param ruleConfig 出差规则
     */
    public static Set<BillRetrievalDimensionResult> getTpBillRetrievalResultOfDate(TieContextStd context, boolean isDirectSetRule, TravelRule ruleConfig) {
        if (LOG.isDebugEnabled()) {
            LOG.info("getTpBillRetrievalResultOfDate._{}_{}_{}_{}",context.getVersion(), context.getChainDate(), ruleConfig.getNumber(), isDirectSetRule);
        }
        // The single travel rule is wrapped in a list so it can serve as the time-sequence version
        // in the shared lookup under category BT. The VA and OT methods below follow the same path
        // with their own rule package and category.
        return  getRetrievalResultOfDate(context, isDirectSetRule, Lists.newArrayList(ruleConfig), "BT");

    }

    /**
     *
     * 假期查询符合配置对应的个人、考勤日期的单据查询视图
     * @param context 溯源上下文
     * @param isDirectSetRule 取构造上下文(true) or 现场执行计算（false）
     * @param ruleConfig 假期规则包
     */
    public static Set<BillRetrievalDimensionResult> getVaBillRetrievalResultOfDate(TieContextStd context, boolean isDirectSetRule, VaRulePackage ruleConfig) {
        if (LOG.isDebugEnabled()) {
            LOG.info("getVaBillRetrievalResultOfDate._{}_{}_{}_{}",context.getVersion(), context.getChainDate(), ruleConfig.getNumber(), isDirectSetRule);
        }
        return getRetrievalResultOfDate(context, isDirectSetRule, Lists.newArrayList(ruleConfig), "VA");
    }

    /**
     *
     * 加班查询符合配置对应的个人、考勤日期的单据查询视图
     * @param context 溯源上下文
     * @param isDirectSetRule 取构造上下文(true) or 现场执行计算（false）
     * @param ruleConfig 加班规则包
     */
    public static Set<BillRetrievalDimensionResult> getBillRetrievalResultOfDate(TieContextStd context, boolean isDirectSetRule, OtRulePackage ruleConfig) {
        if (LOG.isDebugEnabled()) {
            LOG.info("getVaBillRetrievalResultOfDate._{}_{}_{}_{}",context.getVersion(), context.getChainDate(), ruleConfig.getNumber(), isDirectSetRule);
        }
        return getRetrievalResultOfDate(context, isDirectSetRule, Lists.newArrayList(ruleConfig), "OT");
    }

    /**
     *
     * 异常查询符合配置对应的个人、考勤日期的单据查询视图
     * @param context 溯源上下文
     * @param isDirectSetRule 取构造上下文(true) or 现场执行计算（false）
     * @param exConfigs 异常配置
     */
    public static RetrievalRuleMatchDimension getExRetrievalResultOfDate(TieContextStd context, boolean isDirectSetRule, List<ExConfig> exConfigs) {
        // Unlike the other lookups, this one returns one dimension instead of a set. All exception
        // configs are passed together as the time-sequence versions.
        Set<BillRetrievalDimensionResult> retrievalResultOfDate = getRetrievalResultOfDate(context, isDirectSetRule, exConfigs, "ex");
        if (WTCCollections.isNotEmpty(retrievalResultOfDate)) {
            // With several matches, which element is first depends on the set's iteration order,
            // not on anything chosen here.
            Optional<BillRetrievalDimensionResult> first = retrievalResultOfDate.stream().findFirst();
            // 只取第一条结果
            if (first.isPresent()) {
                BillRetrievalDimensionResult dimensionResult = first.get();
                RuleConditionValues retrievalDimension = dimensionResult.getRetrievalDimension();
                // The dimension is cast to RetrievalRuleMatchDimension, so any other
                // RuleConditionValues subtype stored for ex would throw ClassCastException.
                return (RetrievalRuleMatchDimension) retrievalDimension;
            }
        }
        // Callers get null rather than an empty dimension when there is no ex result, so they must
        // check for it.
        return null;
    }

    /**
     * 查询符合配置对应的个人、考勤日期、类型的单据查询视图
     * @param context 溯源上下文
     * @param isDirectSetRule 取构造上下文(true) or 现场执行计算（false）
     * @param ruleConfigs 查询条件
     * @param category 单据类型
     */
    private static Set<BillRetrievalDimensionResult> getRetrievalResultOfDate(TieContextStd context, boolean isDirectSetRule, List<? extends IEntity> ruleConfigs, String category) {
        // In direct mode the view under RETRIEVEL is the only source. If that key is absent, the
        // method falls through to the empty set at the end.
        BillRetrievalValueData retrievalValueData = (BillRetrievalValueData) context.getInitParam("RETRIEVEL");
        long employeeId = context.getAttPersonId();
        LocalDate chainDate = context.getChainDate();

        if (isDirectSetRule) {
            if (retrievalValueData != null) {
                return retrievalValueData.getByEmployeeBoIdAndDate(employeeId, chainDate, category);
            }
        } else {
            // Live retrieval needs a non-empty list with a non-null first element, because the
            // list becomes the time-sequence version of the query. An empty list or a null head
            // gives an empty set without querying.
            if (WTCCollections.isNotEmpty(ruleConfigs) && ruleConfigs.get(0) != null) {
                BillRetrievalArgs args = new BillRetrievalArgs();
                args.setChainDate(chainDate);
                args.setEmployeeBoId(employeeId);
                args.setTimeSeqVersion(ruleConfigs);
                args.setDirectSetRule(false);
                args.setCategory(category);
                args.setInitParams(context.getInitParams());
                args.buildArgs();
                // 当天没有该类型的单据时间桶时直接返回空，不再查询
                List<AttBillTimeBucket> attBillTimeBuckets = args.getAttBillTimeBucketByCategoryOfDate(category);
                if (WTCCollections.isEmpty(attBillTimeBuckets)) {
                    return Collections.emptySet();
                }
                // The fresh value data wraps only this run's results, so the lookup by employee,
                // date and category never sees the batch view.
                BillRetrievalService.getInstance().beginRetrieval(args);
                BillRetrievalValueData valueData = new BillRetrievalValueData();
                valueData.setContextDimensionResult(args.getContextDimensionResult());
                valueData.setDbDimensionResult(args.getDbDimensionResult());
                return valueData.getByEmployeeBoIdAndDate(employeeId, chainDate, category);
            }
        }
        return Collections.emptySet();
    }

    /**
     * 查询前一天、当前、后一天的分割规则
     * @param context 溯源上下文
     * @param isDirectSetRule 取构造上下文(true) or 现场执行计算（false）
     * @param timeCut 时间切分规则
     * @return Tuple3
     */
    public static Tuple3<BillRetrievalDimensionResult, BillRetrievalDimensionResult, BillRetrievalDimensionResult> getTimeCutRetrievalResultOfDate(TieContextStd context, boolean isDirectSetRule,TimeCut timeCut) {
        // Starts as three nulls, so every path that finds nothing still returns a tuple and never
        // null itself.
        Tuple3<BillRetrievalDimensionResult, BillRetrievalDimensionResult, BillRetrievalDimensionResult> tuple3 = new Tuple3<>(null, null, null);
        BillRetrievalValueData retrievalResult = (BillRetrievalValueData) context.getInitParam("RETRIEVEL");
        if (isDirectSetRule) {
            if (retrievalResult != null) {

                tuple3 = getTimeCutRetrievalResult(context, retrievalResult);
            }
        } else {
           // In live mode a null timeCut skips retrieval entirely and leaves all three slots null.
           if (timeCut != null) {
               LocalDate chainDate = context.getChainDate();
               long employeeId = context.getAttPersonId();
               BillRetrievalArgs args = new BillRetrievalArgs();
               args.setChainDate(chainDate);
               args.setEmployeeBoId(employeeId);
               args.setTimeSeqVersion(Lists.newArrayList(timeCut));
               args.setDirectSetRule(false);
               args.setCategory("time_cut");
               args.setInitParams(context.getInitParams());
               args.buildArgs();

               BillRetrievalService.getInstance().beginRetrieval(args);
               BillRetrievalValueData valueData = new BillRetrievalValueData();
               valueData.setContextDimensionResult(args.getContextDimensionResult());
               valueData.setDbDimensionResult(args.getDbDimensionResult());

               tuple3 = getTimeCutRetrievalResult(context,valueData);
            }
        }
        return tuple3;
    }

    private static Tuple3<BillRetrievalDimensionResult, BillRetrievalDimensionResult, BillRetrievalDimensionResult> getTimeCutRetrievalResult(TieContextStd context, BillRetrievalValueData retrievalResult) {
        long employeeId = context.getAttPersonId();
        LocalDate chainDate = context.getChainDate();

        // LocalDate handles month and year ends. For example, on the first day of a month the
        // previous day is the last day of the month before.
        LocalDate preChainDate = chainDate.plusDays(-1);
        LocalDate nextChainDate = chainDate.plusDays(1);

        Set<BillRetrievalDimensionResult> chainDateResults = retrievalResult.getByEmployeeBoIdAndDate(employeeId, chainDate, "time_cut");
        Set<BillRetrievalDimensionResult> preChainDateResults = retrievalResult.getByEmployeeBoIdAndDate(employeeId, preChainDate, "time_cut");
        Set<BillRetrievalDimensionResult> nextChainDateResults = retrievalResult.getByEmployeeBoIdAndDate(employeeId, nextChainDate, "time_cut");

        // stream() is called directly on each set, so getByEmployeeBoIdAndDate must return a set,
        // empty when nothing matches. Each slot holds that day's first element, or null.
        BillRetrievalDimensionResult chainDateResult = chainDateResults.stream().findFirst().orElse(null);
        BillRetrievalDimensionResult preChainDateResult = preChainDateResults.stream().findFirst().orElse(null);
        BillRetrievalDimensionResult nextChainDateResult = nextChainDateResults.stream().findFirst().orElse(null);

        // The order is previous day, chain day, next day, and callers read the slots by that
        // position.
        return new Tuple3<>(preChainDateResult, chainDateResult, nextChainDateResult);
    }

    /**
     * Copies all twelve properties, one by one, from the wtes ConditionDto into the wtbs type of
     * the same name. A property added to either class has to be added here by hand, or it is
     * silently dropped. A null dto throws NullPointerException on the first getter.
     */
    public static ConditionDto wtesDtoToWtbsDto(kd.wtc.wtes.business.model.access.ConditionDto dto){
        ConditionDto conditionDto = new ConditionDto();
        conditionDto.setUniqueCode(dto.getUniqueCode());
        conditionDto.setParamType(dto.getParamType());
        conditionDto.setParam(dto.getParam());
        conditionDto.setName(dto.getName());
        conditionDto.setDisplayParam(dto.getDisplayParam());
        conditionDto.setDisplayValue(dto.getDisplayValue());
        conditionDto.setOperators(dto.getOperators());
        conditionDto.setValueType(dto.getValueType());
        conditionDto.setTarget(dto.getTarget());
        conditionDto.setIndex(dto.getIndex());
        conditionDto.setRetrievalWay(dto.getRetrievalWay());
        conditionDto.setValue(dto.getValue());

        return conditionDto;
    }
}
