/*
 * Computes attendance-exception items for one person on one chain date, as one step in an
 * evaluation chain. doEvaluate first runs a pre-check. That check either excludes the day with a
 * warning or, for rule-engine packages, puts the chosen exception rule and process id into
 * chain-scoped context variables. invokeCal then takes each exception config valid on the date and
 * narrows the time buckets in stages: attendance mode and shift type conditions, data source or
 * custom plugin filtering, date range attributes, and flexible attendance. The surviving buckets
 * are grouped by punch-card sequence id, and each group becomes one item value with its duration,
 * labels and deduplicated parent nodes.
 */
package kd.wtc.wtes.business.executor.rlex;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.ext.hr.ruleengine.infos.RuleConditionInfo;
import kd.bos.id.IDService;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.model.ruleengine.PolicyResult;
import kd.hr.hbp.common.model.ruleengine.RuleResult;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.wtc.wtbs.common.enums.WTCDateRangeSource;
import kd.wtc.wtbd.business.retrieval.service.RetrievalRuleMatchDimension;
import kd.wtc.wtbs.business.bill.AttfileLimitScopeServiceImpl;
import kd.wtc.wtbs.business.personfilter.utils.JudgeConditionService;
import kd.wtc.wtbs.business.personfilter.utils.JudgeResult;
import kd.wtc.wtbs.business.plugin.PluginServiceHelper;
import kd.wtc.wtbs.business.rulecondition.RuleConditionResultMatchService;
import kd.wtc.wtbs.business.rulecondition.RuleConditionValues;
import kd.wtc.wtbs.business.rulecondition.ThreeFunction;
import kd.wtc.wtbs.business.rulecondition.bill.RuleConditionCommonService;
import kd.wtc.wtbs.business.timeseq.TimeSeqAvailableBo;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.retrieval.RetrievalTypeEnum;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtes.business.core.TieMsgLevel;
import kd.wtc.wtes.business.core.VScope;
import kd.wtc.wtes.business.model.AttFileModel;
import kd.wtc.wtes.business.model.AttItemInstance;
import kd.wtc.wtes.business.model.AttItemSpec;
import kd.wtc.wtes.business.model.AttItemSpecData;
import kd.wtc.wtes.business.model.BizDataSource;
import kd.wtc.wtes.business.model.BizTypeEnum;
import kd.wtc.wtes.business.model.ConfigMix;
import kd.wtc.wtes.business.model.ExAttPackage;
import kd.wtc.wtes.business.model.ExTieRetrievalData;
import kd.wtc.wtes.business.model.RuleEngineEnum;
import kd.wtc.wtes.business.model.ShiftSpec;
import kd.wtc.wtes.business.model.ShiftTableSingle;
import kd.wtc.wtes.business.model.access.AccessDto;
import kd.wtc.wtes.business.model.access.ConditionDto;
import kd.wtc.wtes.business.model.rlex.ExConfig;
import kd.wtc.wtes.business.model.rlex.ExConfigEntry;
import kd.wtc.wtes.business.model.rlex.ExRulePackage;
import kd.wtc.wtes.business.model.rlra.PunchCardTagEnum;
import kd.wtc.wtes.business.model.rlra.ShiftTimeBucketPropertyEnum;
import kd.wtc.wtes.business.ruleengine.RuleEngineMetaData;
import kd.wtc.wtes.business.ruleengine.RuleEngineService;
import kd.wtc.wtes.business.ruleengine.RuleParam;
import kd.wtc.wtes.business.service.IAccessService;
import kd.wtc.wtes.business.service.ICusPlugFilterService;
import kd.wtc.wtes.business.service.impl.AccessServiceImpl;
import kd.wtc.wtes.business.service.impl.DateRangeServiceImpl;
import kd.wtc.wtes.business.std.TieMessageStd;
import kd.wtc.wtes.business.std.chain.TieContextStd;
import kd.wtc.wtes.business.std.chain.TieDataResultStd;
import kd.wtc.wtes.business.std.chain.TieEvaluatorStd;
import kd.wtc.wtes.business.std.datanode.AttItemValue;
import kd.wtc.wtes.business.std.datanode.TieDataNodeStd;
import kd.wtc.wtes.business.std.datanode.TimeBucket;
import kd.wtc.wtes.business.std.datanode.TimeBucketStd;
import kd.wtc.wtes.business.util.BillTieRetrievalUtil;
import kd.wtc.wtes.business.util.ContextUtil;
import kd.wtc.wtes.common.enums.ShiftType;
import kd.wtc.wtes.common.util.CollectionUtils;
import kd.wtc.wtes.common.util.Label;

/**
 * <h1> 异常计算节点
 * <p>实现逻辑：
 * <li>1、配置完整性检查
 * <li>2、规则引擎结果处理
 * <li>3、考勤方式、班次类型条件匹配
 * <li>4、过滤数据源
 * <li>5、日期范围属性过滤，调用WTBS统一接口
 * <li>6、弹性出勤时段过滤
 * <li>7、按打卡点分组，同一个打卡点下可能存在多个时段
 * <li>8、导出结果
 */
public class ExAbnormalEvaluator implements TieEvaluatorStd {

    private static final Log LOG = LogFactory.getLog(ExAbnormalEvaluator.class);
    /**
     * Holds the context of the most recent invokeCal. getMatchConfigList reads it instead of
     * taking a parameter, so invokeCal must assign it before calling getMatchConfigList.
     */
    private TieContextStd context;

    /**
     * A non-null result from beforeEvaluator is an exclusion and is returned as is. A null result
     * means the checks passed, and the calculation runs over the context's raw time buckets.
     */
    @Override
    public TieDataResultStd doEvaluate(TieContextStd context) {
        TieDataResultStd dataResult = this.beforeEvaluator(context);
        return Objects.isNull(dataResult) ? this.doEvaluate(context, context.getRawTimeBuckets()) : dataResult;
    }

    /**
     * 规则前置检查&处理
     */
    private TieDataResultStd beforeEvaluator(TieContextStd context) {
        // Returns a warning exclusion when the day cannot be calculated. Returns null when the
        // calculation may go on. For rule-engine packages it also copies the engine's choices into
        // the package when the package has none of its own.
        LocalDate chainDate = context.getChainDate();
        long employeeId = context.getAttPersonId();
        AttFileModel attFileModel = ContextUtil.getCurrentAttFile(context);
        ExAttPackage exAttPackage = attFileModel.getAttExPackage(chainDate);
        //1、检查考勤档案配置
        if (exAttPackage == null) {
            return TieDataResultStd.exclusion(new TieMessageStd(TieMsgLevel.WARNING,
                    ResManager.loadKDString("未找到匹配的异常方案配置,chainDate[{0}]employeeId[{1}]。",
                            "ExAbnormalEvaluator_0",
                            "wtc-wtes-business",
                            new Object[]{chainDate, employeeId})));
        }
        // The rule-engine path always returns null, even when the engine matched no rule. In that
        // case getMatchConfigList later finds no rule variable and returns an empty list, so no
        // items are produced.
        if (exAttPackage.isRuleEngine()) {
            // This must run before the reads below, because it is what writes the chain-scoped
            // wtp_exrule and wtp_exprocess variables.
            ruleEngineInit(context, exAttPackage);
            // Only fills gaps: a rule or process already set on the package is kept, and a null
            // variable is never copied over.
            if (exAttPackage.getExRule() == null) {
                TimeSeqAvailableBo<ExRulePackage> seqExRule = (TimeSeqAvailableBo) context.getVariable(ExCalHelper.getVariableKey(context,
                        "wtp_exrule"), VScope.CHAIN);
                if (seqExRule != null) {
                    exAttPackage.setExRule(seqExRule);
                }
            }
            if (exAttPackage.getExProcess() == null) {
                Long exProcess = (Long) context.getVariable(ExCalHelper.getVariableKey(context, "wtp_exprocess"), VScope.CHAIN);
                if (exProcess != null) {
                    exAttPackage.setExProcess(exProcess);
                }
            }
            return null;
        }

        //2、检查匹配的规则是否存在
        TimeSeqAvailableBo<ExRulePackage> exRule = exAttPackage.getExRule();
        // On the direct-rule path, the rule must exist and also have a version covering chainDate;
        // either missing excludes the day with a warning.
        if (null == exRule || null == exRule.getVersionByDate(chainDate)) {
            return TieDataResultStd.exclusion(new TieMessageStd(TieMsgLevel.WARNING,
                    ResManager.loadKDString("未找到匹配的异常规则配置,chainDate[{0}]employeeId[{1}]。",
                            "ExAbnormalEvaluator_2",
                            "wtc-wtes-business",
                            new Object[]{chainDate, employeeId})));
        }
        return null;
    }


    /**
     * 规则引擎结果处理
     */
    private void ruleEngineInit(TieContextStd context, ExAttPackage exAttPackage) {
        //规则引擎规则条件RuleEngineEnum.exs
        RuleParam ruleParam = new RuleParam(RuleEngineEnum.exs.getSceneNumber(), RuleEngineEnum.exs.getBizApp(), exAttPackage.getTimeSeqInfo().getId());
        ruleParam.setScenePlanName(RuleEngineEnum.exs.getScenePlanName());
        List<PolicyResult> policyResults = RuleEngineService.callRuleEngine(ruleParam, context);
        if (LOG.isDebugEnabled()) {
            LOG.debug("ExAbnormalEvaluator_规则引擎结果 {}", policyResults);
        }
        //获取规则id集合和异常处理规则id集合
        List<Long> ruleIds = Lists.newArrayListWithExpectedSize(10);
        List<Long> exProcessIds = Lists.newArrayListWithExpectedSize(10);
        RuleEngineMetaData ruleEngineMetaData = ContextUtil.getRuleEngineMetaData(context);
        // 从规则引擎计算结果中取应用方案并放入上下文
        for (PolicyResult policyResult : policyResults) {
            if (WTCCollections.isNotEmpty(policyResult.getRuleResults())) {
                if (LOG.isDebugEnabled()) {
                    LOG.debug("policyResult.getRuleResults() is not null ");
                }
                for (RuleResult ruleResult : policyResult.getRuleResults()) {
                    Object exRule = ruleResult.getMatchResults().get("wtp_exrule");
                    // getResId skips null results and adds at most one id per result, so the lists
                    // can stay empty when nothing matched.
                    getResId(ruleIds, exRule);
                    Object exProcess = ruleResult.getMatchResults().get("wtp_exprocess");
                    getResId(exProcessIds, exProcess);

                }
            } else {
                // 取默认规则
                Map<String, Object> defaultResults = policyResult.getDefaultResults();
                Object defaultExRule = defaultResults.get("wtp_exrule");
                getResId(ruleIds, defaultExRule);
                Object defaultProcess = defaultResults.get("wtp_exprocess");
                getResId(exProcessIds, defaultProcess);
            }
        }
        if (LOG.isDebugEnabled()) {
            LOG.debug("ExAbnormalEvaluator_ruleIds ={} ,exProcessIds={} ", ruleIds, exProcessIds);
        }
        if (!CollectionUtils.isEmpty(ruleIds)) {
            // Takes the first id that resolves to a business rule in the rule-engine metadata. If
            // none resolve, null is stored under the variable key.
            TimeSeqAvailableBo<ExRulePackage> exRuleTimeSeq = ruleIds.stream().map(id -> (TimeSeqAvailableBo<ExRulePackage>) ruleEngineMetaData.getBizRuleById(id)).filter(Objects::nonNull).findFirst().orElse(null);
            context.setVariable(ExCalHelper.getVariableKey(context, "wtp_exrule"), exRuleTimeSeq, VScope.CHAIN);
        }
        // When several process ids were collected, only the first, in policy and rule-result
        // order, is kept.
        if (!CollectionUtils.isEmpty(exProcessIds)) {
            if (LOG.isDebugEnabled()) {
                LOG.debug("ExAbnormalEvaluator_exProcessIds = {} ", exProcessIds);
            }
            context.setVariable(ExCalHelper.getVariableKey(context, "wtp_exprocess"), exProcessIds.get(0), VScope.CHAIN);
        }
    }

    /**
     * 获得规则id
     */
    private void getResId(List<Long> ids, Object result) {
        // Adds the id of a rule-engine match result to ids. A DynamicObject contributes its id
        // field. An array contributes the id of its first element only, and an empty array adds
        // nothing. Any other non-null type stops the calculation with business error EX_006.
        if (null == result) {
            return;
        }
        if (LOG.isDebugEnabled()) {
            LOG.debug("ExAbnormalEvaluator_result类型 result={} ,name ={}", result.getClass(), result.getClass().getName());
        }
        if (result instanceof DynamicObject) {
            DynamicObject dyn = (DynamicObject) result;
            ids.add(dyn.getLong("id"));
        } else if (result instanceof DynamicObject[]) {
            if (((DynamicObject[]) result).length > 0) {
                ids.add(((DynamicObject[]) result)[0].getLong("id"));
            }
        } else {
            throw new KDBizException(new ErrorCode("EX_006", ResManager.loadKDString("规则引擎返回结果解析错误。",
                    "ExAbnormalEvaluator_3",
                    "wtc-wtes-business",
                    new Object[]{})));
        }
    }


    /**
     * Calculates exception items directly over the given nodes, without the pre-check. It
     * therefore expects an exception package to exist for the chain date, because invokeCal
     * dereferences it.
     */
    @Override
    public TieDataResultStd doEvaluate(TieContextStd context, List<TieDataNodeStd> dataNodes) {
        AttFileModel attFileModel = ContextUtil.getCurrentAttFile(context);
        List<AttItemValue> res = Lists.newArrayList();
        invokeCal(attFileModel, context, dataNodes, res);
        return TieDataResultStd.success(res);
    }

    private void invokeCal(AttFileModel attFileModel, TieContextStd context, List<TieDataNodeStd> dataNodes, List<AttItemValue> res) {
        // Must come first: getMatchConfigList on the following lines reads this field.
        this.context = context;
        LocalDate chainDate = context.getChainDate();
        ExAttPackage exAttPackage = attFileModel.getAttExPackage(chainDate);

        // The exception-process id comes from the rule engine's chain variable or from the package
        // itself, matching how beforeEvaluator resolved it. It is only passed on as a label.
        Long exProcess;
        if (exAttPackage.isRuleEngine()) {
            exProcess = (Long) context.getVariable(ExCalHelper.getVariableKey(context, "wtp_exprocess"), VScope.CHAIN);
        } else {
            exProcess = exAttPackage.getExProcess();
        }

        String mode = attFileModel.getAttMode(chainDate).getCode();

        ShiftTableSingle personalShiftTable = ContextUtil.getCurrentShiftTable(context);
        ShiftSpec shift = personalShiftTable.getShiftSpec(chainDate);
        AttItemSpecData attItemSpecData = ContextUtil.getAttItemSpecData(context);
        Map<Long, AccessDto> conditionsMap = ContextUtil.getDataRangeMap(context);
        DateRangeServiceImpl dateRangeService = new DateRangeServiceImpl();
        List<ExConfig> configList = getMatchConfigList(exAttPackage, chainDate);
        // A non-null retrieval dimension switches both the mode and shift-type matching and the
        // date range filtering to their retrieval-based variants.
        boolean isDirectSetRule = !exAttPackage.isRuleEngine();
        RetrievalRuleMatchDimension retrievalRuleMatchDimension = BillTieRetrievalUtil.getExRetrievalResultOfDate(context, isDirectSetRule, configList);
        // Each config is filtered independently, starting again from the full dataNodes. Any stage
        // that leaves nothing skips only that config.
        for (ExConfig config : configList) {
            LOG.debug("ExAbnormalEvaluator_原始时间对_计算日期_{}_{}", chainDate, config.getNumber());
            //考勤方式、班次类型条件匹配
            boolean shitAndMode = isMatchLimit(retrievalRuleMatchDimension, config, mode, shift);
            if (!shitAndMode) {
                if (LOG.isDebugEnabled()) {
                    LOG.debug("ExAbnormalEvaluator_当天不记录异常_{}_{}  ", chainDate, config.getNumber());
                }
                continue;
            }
            List<TimeBucketStd> timeBucketStd = sourceFilter(config, context, dataNodes);
            if (CollectionUtils.isEmpty(timeBucketStd)) {
                if (LOG.isDebugEnabled()) {
                    LOG.debug("ExAbnormalEvaluator_异常计算数据源过滤耗_chainDate_{}_number_{}", chainDate, config.getNumber());
                }
                continue;
            }
            //日期范围属性过滤
            List<TimeBucket> dateRangeFiltertimeBuckets = getMatchDataRangeTimeBucket(dateRangeService, retrievalRuleMatchDimension, context, timeBucketStd, conditionsMap.get(config.getId()));
            if (CollectionUtils.isEmpty(dateRangeFiltertimeBuckets)) {
                if (LOG.isDebugEnabled()) {
                    LOG.debug("ExAbnormalEvaluator_异常计算日期属性过滤_chainDate_{}_number={}", chainDate, config.getNumber());
                }
                continue;
            }
            List<TimeBucket> timeBucketList = dateRangeFiltertimeBuckets.stream()
                    .filter(timeBucket -> isFlexAttendance(config, timeBucket, shift))
                    .collect(Collectors.toList());
            if (CollectionUtils.isEmpty(timeBucketList)) {
                if (LOG.isDebugEnabled()) {
                    LOG.debug("ExAbnormalEvaluator_异常计算弹性出勤时段过滤_chainDate_{}_number={}", chainDate, config.getNumber());
                }
                continue;
            }
            // Groups by the punch-card sequence each bucket belongs to. Each group becomes one
            // exported item, so several buckets under one punch point add up to one duration.
            Map<Long, List<TimeBucket>> finalTimeBucket = timeBucketList.stream().collect(Collectors.groupingBy(TimeBucket::getShouldPunchCardSeqId));
            // All original buckets, not just the filtered ones, are unwrapped into copies.
            // getPunchPoint falls back to them when a filtered group yields no punch time.
            List<TimeBucketStd> timeBucket = dataNodes.stream().map(TimeBucketStd.class::cast).collect(Collectors.toList());
            List<TimeBucket> timeBucke = timeBucket.stream().map(TimeBucketStd::unwrapAndCopy).collect(Collectors.toList());

            exportAttItem(timeBucke, finalTimeBucket, config, res, chainDate, attItemSpecData, exProcess, shift);
        }
    }

    private List<TimeBucket> getMatchDataRangeTimeBucket(DateRangeServiceImpl dateRangeService, RetrievalRuleMatchDimension retrievalRuleMatchDimension, TieContextStd context,
                                                         List<TimeBucketStd> timeBucketStdList, AccessDto accessDto) {
        // On the retrieval path each bucket is filtered on its own against the retrieval
        // dimension, and the results are joined in input order. Otherwise the whole list goes to
        // the batch filter in one call.
        if (retrievalRuleMatchDimension != null) {
            List<TimeBucket> timeBuckets = new ArrayList<>();
            for (TimeBucketStd timeBucket : timeBucketStdList) {
                List<TimeBucket> oneList = dateRangeService.filterDataNode(WTCDateRangeSource.EX, context, timeBucket, accessDto, retrievalRuleMatchDimension);
                timeBuckets.addAll(oneList);
            }
            return timeBuckets;
        } else {
            return dateRangeService.filterDataNodes(WTCDateRangeSource.EX, context, timeBucketStdList, accessDto);
        }
    }

    /**
     * Decides whether the config applies under today's attendance mode and shift type. On the
     * retrieval path, an empty condition string or a parse with no conditions counts as a match.
     * Otherwise the stored RuleConditionInfo is judged by checkLimitConditions.
     */
    private boolean isMatchLimit(RetrievalRuleMatchDimension retrievalRuleMatchDimension, ExConfig config, String mode, ShiftSpec shift) {
        if (retrievalRuleMatchDimension != null) {
            if (WTCStringUtils.isEmpty(config.getConditions())) {
                return true;
            }
            AccessDto accessRetrievalDto = ExTieRetrievalData.getRuleConditionInfo(config.getConditions());
            if (accessRetrievalDto == null || WTCCollections.isEmpty(accessRetrievalDto.getConditionList())) {
                return true;
            }
            return judgeRetrieval(accessRetrievalDto, retrievalRuleMatchDimension, mode, shift);
        }
        return checkLimitConditions(config.getConditionInfo(), mode, shift);
    }

    /**
     * A null AccessDto is logged and raised as a business exception, not treated as matching.
     */
    private static boolean judgeRetrieval(AccessDto accessDto, RuleConditionValues retrievalDimension, String mode, ShiftSpec shift) {
        if (accessDto == null) {
            LOG.error("JudgeConditionService_judge accessDto should not be null");
            throw new KDBizException("accessDto should not be null");
        }
        List<ConditionDto> conditionList = accessDto.getConditionList();
        return parseAndJudge(accessDto, conditionList, retrievalDimension, mode, shift);
    }

    /**
     * Evaluates each condition into resultMap by condition name, then evaluates the access DTO's
     * condition expression string over those booleans to get the overall result.
     */
    private static boolean parseAndJudge(AccessDto accessDto, List<ConditionDto> conditionList, RuleConditionValues retrievalDimension, String mode, ShiftSpec shift) {
        Map<String, Boolean> resultMap = Maps.newHashMapWithExpectedSize(16);
        Map<String, Object> param = Maps.newHashMapWithExpectedSize(ExConstant.NUMBER_2);
        String shitType = shift.getShiftType().getCode();
        // The same mode and shift-type values are stored under several parameter keys, so the
        // value is found whichever key a condition names in getParam.
        param.put("CT$A$A$1321_S", mode);
        param.put("CT$A$A$1322_S", shitType);
        param.put("attmethod", mode);
        param.put("shifttype", shitType);
        param.put("CT_1304_S.wtp_attfilebase.mode", mode);
        param.put("CT_1304_S.wtbd_shift.shifttype", shitType);
        conditionList.forEach(conditionDto -> judgeCondition(resultMap, conditionDto, retrievalDimension, param));
        return AttfileLimitScopeServiceImpl.getResult(accessDto.getConditionExpressStr(), resultMap);
    }

    /**
     * CONFIG-type conditions are checked against the retrieval dimension. Other conditions use the
     * match function registered for their parameter type. A parameter type without a registered
     * function records the condition as true, so unknown types never block a config.
     */
    private static void judgeCondition(Map<String, Boolean> resultMap, ConditionDto conditionDto, RuleConditionValues retrievalDimension, Map<String, Object> param) {
        if (RetrievalTypeEnum.CONFIG.getValue().equals(conditionDto.getRetrievalWay())) {
            kd.wtc.wtbs.business.daterange.access.ConditionDto newConditionDto = BillTieRetrievalUtil.wtesDtoToWtbsDto(conditionDto);
            RuleConditionCommonService.configItemRetrieval(newConditionDto, resultMap, retrievalDimension);
        } else {
            String paramType = conditionDto.getParamType();
            ThreeFunction<kd.wtc.wtbs.business.daterange.access.ConditionDto, Object, Map<String, Boolean>> paramMatchFunc = RuleConditionResultMatchService.getParamMatchFunc(paramType);
            if (null != paramMatchFunc) {
                kd.wtc.wtbs.business.daterange.access.ConditionDto newConditionDto = BillTieRetrievalUtil.wtesDtoToWtbsDto(conditionDto);
                paramMatchFunc.apply(newConditionDto, param.get(conditionDto.getParam()), resultMap);
            } else {
                resultMap.put(conditionDto.getName(), true);
            }
        }
    }

    /**
     * 导出异常考勤项目
     */
    private void exportAttItem(List<TimeBucket> dateRangeFiltertimeBuckets, Map<Long, List<TimeBucket>> groupTimeBucket,
                               ExConfig config, List<AttItemValue> res, LocalDate chainDate,
                               AttItemSpecData attItemSpecData, Long exProcess, ShiftSpec shift) {
        // For each punch-card group, builds one item instance with its duration in seconds and
        // days and its exception labels, and adds the item value to res. With an empty group map
        // or a config with no entries, nothing is added.
        List<ExConfigEntry> entryList = config.getEntryList();
        if (CollectionUtils.isEmpty(groupTimeBucket) || CollectionUtils.isEmpty(entryList)) {
            return;
        }
        for (Map.Entry<Long, List<TimeBucket>> entryMap : groupTimeBucket.entrySet()) {
            List<TimeBucket> timeBuckets = entryMap.getValue();
            // Tells whether every bucket in the group belongs to the same shift time-bucket
            // sequence. This decides below whether the ex_shitCard label is added.
            boolean shiftSeq = this.checkShiftTimeBucketSeqEqual(timeBuckets);
            // Durations are summed across the group. For example, buckets of 1800 and 900 seconds
            // give 2700 seconds, which the shift converts to days.
            int seconds = timeBuckets.stream().mapToInt(TimeBucket::getDurationOfSecond).sum();
            BigDecimal day = shift.secondsToDays(seconds);
            Long origAttItem;
            // With allPunchCard, every group maps to the first entry's item. Otherwise a group
            // whose punch card has no matching entry is skipped and produces no item.
            if (config.isAllPunchCard()) {
                //所有打卡点按规则的第一个
                origAttItem = entryList.get(0).getOrigAttItem();
            } else {
                ExConfigEntry exConfigEntry = entryList.stream().filter(entry -> entry.getPunchCard().equals(entryMap.getKey())).findFirst().orElse(null);
                if (null == exConfigEntry) {
                    continue;
                }
                origAttItem = exConfigEntry.getOrigAttItem();
            }
            AttItemSpec attitemSpec = attItemSpecData.getByBidAndDate(origAttItem, chainDate);
            AttItemInstance newItemInstance = new AttItemInstance(attitemSpec, null, day, BigDecimal.valueOf(seconds), null);
            // A missing exception type or process id becomes an empty label value rather than the
            // text null.
            String exTypeIdStr = null == config.getExTypeId() ? "" : config.getExTypeId().toString();
            newItemInstance.getExtraLabels().add(Label.of("ex_attr", exTypeIdStr));
            //处理规则id 不在配置中，通过标签给定
            String exProcessStr = null == exProcess ? "" : exProcess.toString();
            newItemInstance.getExtraLabels().add(Label.of("exProcess", exProcessStr));
            newItemInstance.getExtraLabels().add(Label.of("ex_punchCard", entryMap.getKey().toString()));
            newItemInstance.getExtraLabels().add(Label.of("ex_punchPoint", getPunchPoint(dateRangeFiltertimeBuckets, entryMap, chainDate, true)));
            // The item id is written as a one-element JSON array, for example [123], and
            // ex_origAttItem_v carries the summed seconds as text.
            newItemInstance.getExtraLabels().add(Label.of("ex_origAttItem", JSONObject.toJSONString(Collections.singletonList(origAttItem))));
            //设置异常计算值
            newItemInstance.getExtraLabels().add(Label.of("ex_origAttItem_v", seconds + ""));
            // The shift time-bucket id is only labelled when the whole group shares it. A group
            // that spans several shift segments gets no ex_shitCard label.
            if (shiftSeq) {
                Long bucketSeqId = timeBuckets.get(0).getShiftTimeBucketSeqId();
                String bucketSeqIdStr = null == bucketSeqId ? "" : bucketSeqId.toString();
                newItemInstance.getExtraLabels().add(Label.of("ex_shitCard", bucketSeqIdStr));
            }

            //增加血缘关系
            List<TieDataNodeStd> parentNode = Lists.newArrayListWithExpectedSize(timeBuckets.size());
            // Collects the parent nodes of every bucket, deduplicated by node id, keeping the
            // order in which each is first seen.
            Set<Long> set = Sets.newHashSet();
            timeBuckets.forEach(timeBucket -> timeBucket.parentDataNodes().forEach(dateNode -> {
                if (!set.contains(dateNode.getId())) {
                    parentNode.add(dateNode);
                    set.add(dateNode.getId());
                }
            }));
            AttItemValue attItemValue = ExCalHelper.getAttItemValue(parentNode, config, newItemInstance);
            res.add(attItemValue);
        }
    }


    /**
     * 获取异常打卡点时间
     */
    private String getPunchPoint(List<TimeBucket> dateRangeFiltertimeBuckets,
                                 Map.Entry<Long, List<TimeBucket>> entryMap, LocalDate chainDate, boolean simpleDateTime) {
        String punchPoint;
        punchPoint = getPunchPoint(entryMap.getValue(), chainDate, simpleDateTime);
        // groupingBy never creates empty groups, so get(0) always finds an element here.
        LOG.debug("HRStringUtils.isEmpty(punchPoint):{}", entryMap.getValue().get(0).getStartTime());
        if (HRStringUtils.isEmpty(punchPoint)) {
            Long punchCardId = entryMap.getKey();
            List<TimeBucket> punchCardMatchTimeBuckets = dateRangeFiltertimeBuckets.stream()
                    .filter(bucket -> punchCardId.equals(bucket.getShouldPunchCardSeqId()) && bucket.getPunchCardTag().equals(entryMap.getValue().get(0).getPunchCardTag()))
                    .collect(Collectors.toList());
            punchPoint = getPunchPoint(punchCardMatchTimeBuckets, chainDate, simpleDateTime);
        }
        return punchPoint;
    }

    /**
     * Collects the expected punch times of buckets whose start or end comes from a supposed punch
     * point. An IN_ABSENT bucket keeps only supposed-in points, an OUT_ABSENT bucket keeps only
     * supposed-out points, and any other tag keeps both. The result is one comma-separated string.
     */
    private String getPunchPoint(List<TimeBucket> timeBucketStds, LocalDate chainDate, boolean simpleDateTime) {
        List<String> points = timeBucketStds.stream()
                .filter(timeBucketStd ->
                        timeBucketStd.getStartTimePointSource().isCardSupposedIn()
                                || timeBucketStd.getStartTimePointSource().isCardSupposedOut()
                                || timeBucketStd.getEndTimePointSource().isCardSupposedIn()
                                || timeBucketStd.getEndTimePointSource().isCardSupposedOut()
                )
                .map(timeBucketStd -> {
                    List<String> tempList = Lists.newArrayListWithExpectedSize(2);
                    if (timeBucketStd.getPunchCardTag().equals(PunchCardTagEnum.IN_ABSENT.code)) {
                        if (timeBucketStd.getStartTimePointSource().isCardSupposedIn()) {
                            tempList.add(getTimeCheckRes(timeBucketStd.getStartTime()));
                        }
                        if (timeBucketStd.getEndTimePointSource().isCardSupposedIn()) {
                            tempList.add(getTimeCheckRes(timeBucketStd.getEndTime()));
                        }
                    } else if (timeBucketStd.getPunchCardTag().equals(PunchCardTagEnum.OUT_ABSENT.code)) {
                        if (timeBucketStd.getStartTimePointSource().isCardSupposedOut()) {
                            tempList.add(getTimeCheckRes(timeBucketStd.getStartTime()));
                        }
                        if (timeBucketStd.getEndTimePointSource().isCardSupposedOut()) {
                            tempList.add(getTimeCheckRes(timeBucketStd.getEndTime()));
                        }
                    } else {
                        if (timeBucketStd.getStartTimePointSource().isCardSupposedIn() || timeBucketStd.getStartTimePointSource().isCardSupposedOut()) {
                            tempList.add(getTimeCheckRes(timeBucketStd.getStartTime()));
                        }
                        if (timeBucketStd.getEndTimePointSource().isCardSupposedIn() || timeBucketStd.getEndTimePointSource().isCardSupposedOut()) {
                            tempList.add(getTimeCheckRes(timeBucketStd.getEndTime()));
                        }
                    }
                    return String.join(",", tempList);
                })
                .collect(Collectors.toList());

        // Each bucket contributed a comma-joined string. Empty strings are dropped, and the rest
        // are split back into single points so simpleDateTime can check each one.
        List<String> pointsOfSingle = Lists.newArrayListWithCapacity(8);
        points.stream().filter(HRStringUtils::isNotEmpty)
                .map(po -> Arrays.asList(po.split(",")))
                .forEach(pointsOfSingle::addAll);
        String resStr = simpleDateTime(pointsOfSingle, chainDate, simpleDateTime);
        // Caps the text at 500 characters by cutting at the last comma within the first 500, so no
        // single time is cut in half.
        if (resStr.length() > 500) {
            resStr = resStr.substring(0, resStr.substring(0, 500).lastIndexOf(','));
        }
        return resStr;
    }

    /**
     * 打卡点均在计算日期内时，去掉日期部分只保留时间
     */
    private String simpleDateTime(List<String> pointsOfSingle, LocalDate chainDate, boolean simpleDateTime) {
        // When every point contains the chain date's ISO text, each point loses its date and the
        // following space. The date text is 10 characters, so substring(11) turns a point of the
        // form date, space, 09:00 into 09:00. If any point falls on another day, all points keep
        // their dates so they stay clear. An empty list gives an empty string.
        if (!simpleDateTime) {
            return String.join(",", pointsOfSingle);
        }
        boolean flag = false;
        for (String point : pointsOfSingle) {
            if (!point.contains(chainDate.toString())) {
                flag = true;
                break;
            }
        }
        String resStr;
        if (flag) {
            resStr = String.join(",", pointsOfSingle);
        } else {
            List<String> res = pointsOfSingle.stream().map(po -> po.substring(chainDate.toString().length() + 1)).collect(Collectors.toList());
            resStr = String.join(",", res);
        }
        return resStr;
    }

    /**
     * Formats as LocalDateTime's ISO text with the T separator replaced by a space. A null time
     * gives an empty string.
     */
    private String getTimeCheckRes(LocalDateTime time) {
        if (time == null) {
            return "";
        }
        return time.toString().replace('T', ' ');
    }

    /**
     * Reads the rule from the context field on the rule-engine path, so invokeCal must already
     * have set that field. Returns no configs when no rule is set. Otherwise it takes the rule
     * version for the chain date and keeps each config's version for that date, dropping configs
     * without one.
     */
    private List<ExConfig> getMatchConfigList(ExAttPackage exAttPackage, LocalDate chainDate) {
        TimeSeqAvailableBo<ExRulePackage> seqExRule;
        //获取规则
        if (exAttPackage.isRuleEngine()) {
            seqExRule = (TimeSeqAvailableBo<ExRulePackage>) context.getVariable(ExCalHelper.getVariableKey(context, "wtp_exrule"), VScope.CHAIN);
        } else {
            seqExRule = exAttPackage.getExRule();
        }

        //获取当前日期有效规则
        if (null == seqExRule || null == seqExRule.getVersionByDate(chainDate)) {
            return Collections.emptyList();
        }
        return seqExRule.getVersionByDate(chainDate).getConfigList()
                .stream()
                .map(config -> (ExConfig) config.getVersionByDate(chainDate))
                .filter(Objects::nonNull)
                .collect(Collectors.toList());
    }

    /**
     * A null condition info means the config has no limit and applies. Otherwise the mode and
     * shift type are judged as a single data row.
     */
    private boolean checkLimitConditions(RuleConditionInfo accessDto, String mode, ShiftSpec shift) {
        if (accessDto == null) {
            return true;
        }
        LinkedHashMap<Long, Map<String, Object>> dataMap = Maps.newLinkedHashMap();
        Map<String, Object> param = Maps.newHashMapWithExpectedSize(ExConstant.NUMBER_2);

        String shitType = shift.getShiftType().getCode();
        param.put("attmethod", mode);
        param.put("shifttype", shitType);
        param.put("CT_1304_S.wtp_attfilebase.mode", mode);
        param.put("CT_1304_S.wtbd_shift.shifttype", shitType);
        // The row key is only a fresh unique id. The judge reads the parameter values, and the key
        // just has to be unique within the one-row map.
        long id = IDService.get().genLongId();
        dataMap.put(id, param);
        JudgeResult judge = JudgeConditionService.judge(dataMap, accessDto);
        if (LOG.isDebugEnabled()) {
            LOG.debug("ExAbnormalEvaluator_条件判断考勤方式 和 班次类型 {}", judge);
        }
        return judge.isMatched();
    }

    private boolean isOff(ShiftSpec shift) {
        return shift.isOff();
    }

    /**
     * 异常计算数据源过滤
     */
    private List<TimeBucketStd> sourceFilter(ExConfig config, TieContextStd context, List<TieDataNodeStd> dataNodes) {
        if (config.isCustom()) {
            //客户自定义插件
            return CusPlugFilter(config, dataNodes);
        }
        ConfigMix configMix = ContextUtil.getConfigMix(context);
        BizDataSource dataSource = configMix.getDataSource(BizTypeEnum.EX, config.getExTypeId());
        if (null != dataSource && null != dataSource.getDatasourceId()) {
            IAccessService accessService = WTCAppContextHelper.getBean(AccessServiceImpl.class);
            return accessService.accessFilterByCondition(dataNodes, dataSource.getCondition()).stream().map(TimeBucketStd.class::cast).collect(Collectors.toList());
        }
        return Collections.emptyList();
    }

    /**
     * Loads the plugin named by the config's period filter. Any failure in loading or filtering is
     * logged as a warning and gives an empty list, so the config is skipped rather than failing
     * the chain.
     */
    private List<TimeBucketStd> CusPlugFilter(ExConfig config, List<TieDataNodeStd> dataNodes) {
        try {
            ICusPlugFilterService cusPlug = PluginServiceHelper.getPluginObject(ICusPlugFilterService.class, config.getPeriodFilter());
            return cusPlug.filterDate(dataNodes).stream().map(TimeBucketStd.class::cast).collect(Collectors.toList());
        } catch (Exception e) {
            LOG.warn("异常客户自定义时段数据过滤接口异常1", e);
        }
        return Collections.emptyList();
    }

    /**
     * 弹性出勤：分时段弹性班次时排除出勤属性的时段
     */
    private boolean isFlexAttendance(ExConfig config, TimeBucket timeBucket, ShiftSpec shift) {
        if (config.isFlexAttendance()) {
            if (shift.getShiftType() == ShiftType.PARFLEXSHIFT) {
                return timeBucket.getShiftTimeBucketProperty() != ShiftTimeBucketPropertyEnum.ATTENDANCE;
            }
            return true;
        }
        return true;
    }


    /**
     * An empty list counts as equal. Ids are compared with Objects.equals, so a group whose ids
     * are all null also counts as equal. For example, 5,5,5 gives true and 5,6 gives false.
     */
    private boolean checkShiftTimeBucketSeqEqual(List<TimeBucket> timeBuckets) {
        if (CollectionUtils.isEmpty(timeBuckets)) {
            return true;
        }
        //班次段数 排号是否一致
        Long firstSeq = null;
        for (int i = 0; i < timeBuckets.size(); i++) {
            TimeBucket timeBucket = timeBuckets.get(i);
            Long bucketSeqId = timeBucket.getShiftTimeBucketSeqId();
            if (i == 0) {
                //第一次循环，赋值
                firstSeq = bucketSeqId;
            } else {
                //不是第一次循环
                if (!Objects.equals(bucketSeqId, firstSeq)) {
                    //只要有一个跟第一个不相等，就返回false
                    return false;
                }
            }
        }
        return true;
    }


}
