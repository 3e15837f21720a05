/*
 * Turns the attendance exception item values from the previous chain step into result item values,
 * using the exception configuration matched to each value. For each input value, the configuration
 * entries that match its punch-card result are applied. Flat entries compare the duration with one
 * threshold and may round it. Ladder entries test a range expression, then either round the
 * duration or replace it with a fixed appointed amount. When the output duration differs from the
 * input, a difference item can be written too. Values that no entry handles pass through
 * converted, and every output gets a general exception filter label.
 */
package kd.wtc.wtes.business.executor.rlex;

import java.math.BigDecimal;
import java.text.MessageFormat;
import java.time.LocalDate;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.ext.hr.ruleengine.infos.RuleConditionInfo;
import kd.bos.id.ID;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.wtc.wtbs.business.personfilter.utils.JudgeConditionService;
import kd.wtc.wtbs.business.personfilter.utils.JudgeResult;
import kd.wtc.wtbs.common.enums.bill.BillTypeEnum;
import kd.wtc.wtbs.common.model.evaluation.RoundWrapper;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtes.business.core.TieMsgLevel;
import kd.wtc.wtes.business.model.AttFileModel;
import kd.wtc.wtes.business.model.AttItemInstance;
import kd.wtc.wtes.business.model.AttItemSpec;
import kd.wtc.wtes.business.model.AttItemSpecData;
import kd.wtc.wtes.business.model.ExAttPackage;
import kd.wtc.wtes.business.model.ShiftSpec;
import kd.wtc.wtes.business.model.ShiftTableSingle;
import kd.wtc.wtes.business.model.rlex.ExConfig;
import kd.wtc.wtes.business.model.rlex.ExConfigEntry;
import kd.wtc.wtes.business.model.rlexenum.DurationUnitEnum;
import kd.wtc.wtes.business.model.rlexenum.ExDealMethodEnum;
import kd.wtc.wtes.business.model.rlexenum.ExDealTypeEnum;
import kd.wtc.wtes.business.model.util.ParserUtil;
import kd.wtc.wtes.business.std.TieMessageStd;
import kd.wtc.wtes.business.std.chain.TieContextStd;
import kd.wtc.wtes.business.std.chain.TieDataResultStd;
import kd.wtc.wtes.business.std.chain.TieEvaluatorStd;
import kd.wtc.wtes.business.std.datanode.AttItemValue;
import kd.wtc.wtes.business.std.datanode.AttItemValueStd;
import kd.wtc.wtes.business.std.datanode.TieDataNodeStd;
import kd.wtc.wtes.business.std.datanode.TimeBucketStd;
import kd.wtc.wtes.business.util.ContextUtil;
import kd.wtc.wtes.business.util.RoundRuleService;
import kd.wtc.wtes.common.lang.WtesBizException;
import kd.wtc.wtes.common.util.CollectionUtils;
import kd.wtc.wtes.common.util.ILabel;
import kd.wtc.wtes.common.util.Label;
import kd.wtc.wtes.common.util.LabelSet;

/**
 * 异常结果取整计算处理
 */
public class ExRoundEvaluator implements TieEvaluatorStd {

    private LocalDate chainDate = null;

    private AttFileModel attFileModel = null;

    private ExAttPackage exAttPackage = null;

    /**
     * Shift of the chain date, set by beforeEvaluator. exportResRoundRule turns rounded seconds
     * into days with this field, not with a parameter, so beforeEvaluator must run first.
     */
    private ShiftSpec shiftSpec = null;

    private static final Log LOG = LogFactory.getLog(ExRoundEvaluator.class);

    /**
     * Context of the current evaluation, assigned in both beforeEvaluator and resCal. The rounding
     * paths fetch the round rule map and the shift spec used for rounding from it.
     */
    private TieContextStd tieContext;

    @Override
    public TieDataResultStd doEvaluate(TieContextStd context) {
        // beforeEvaluator fills the per-chain fields that the rounding paths read. When the
        // previous step produced nothing, the two-argument overload returns an empty success list.
        beforeEvaluator(context);
        return doEvaluate(context, context.getDataNodesOfPrevStepExecutor());

    }

    /**
     * 初始化参数进行异常配置项算前校验
     *
     * @param context 链
     * @return null通过前置校验，非null则返回对象为前置校验未通过的异常结果父class
     */
    private TieDataResultStd beforeEvaluator(TieContextStd context) {
        //前置发现无异常明细则无需对结果做取整
        List<TieDataNodeStd> dataNodeStd = context.getDataNodesOfPrevStepExecutor();
        // No nodes from the previous step means there is no exception detail to round, and the
        // fields below stay unset in that case.
        if (CollectionUtils.isEmpty(dataNodeStd)) {
            return TieDataResultStd.exclusion(new TieMessageStd(TieMsgLevel.WARNING, ResManager.loadKDString("未找到计算输出异常的原始项目，不做异常结果计算。", "ExRoundEvaluator_0", "wtc-wtes-business", new Object[0])));
        }
        tieContext = context;
        chainDate = context.getChainDate();
        attFileModel = ContextUtil.getCurrentAttFile(context);
        exAttPackage = attFileModel.getAttExPackage(chainDate);
        ShiftTableSingle shiftTableSingle = ContextUtil.getCurrentShiftTable(context);
        shiftSpec = shiftTableSingle.getShiftSpec(chainDate);
        return null;
    }

    /**
     * Only item values are evaluated, and other node kinds in dataNodes are dropped. The empty
     * check looks at the previous step's nodes from the context, not at dataNodes.
     */
    @Override
    public TieDataResultStd doEvaluate(TieContextStd context, List<TieDataNodeStd> dataNodes) {
        List<TieDataNodeStd> dataNodeStd = context.getDataNodesOfPrevStepExecutor();
        // filter out the item values from the dataNodes list
        List<AttItemValueStd> itemValue = dataNodes.stream()
                .filter(AttItemValueStd.class::isInstance)
                .map(AttItemValueStd.class::cast)
                .collect(Collectors.toList());

        // Starts empty so the result is an empty success when the previous step produced nothing.
        List<AttItemValue> res = Lists.newArrayListWithExpectedSize(itemValue.size());

        // 有明细时才计算
        if (CollectionUtils.isNotEmpty(dataNodeStd)) {
            res = resCal(itemValue, context);
        }
        // Every output instance gets the exFilterType label with value exGeneral, pass-through
        // copies and difference items included.
        res.forEach(item -> {
            item.getAttItemInstances().forEach(attItem -> {
                attItem.getExtraLabels().add(Label.of("exFilterType", "exGeneral"));
            });
        });

        return TieDataResultStd.success(res);
    }

    /**
     * 按匹配的异常配置项计算结果
     */
    private List<AttItemValue> resCal(List<AttItemValueStd> timeBuckets, TieContextStd context) {
        this.tieContext = context;
        LocalDate chainDate = context.getChainDate();
        AttFileModel attFileModel = ContextUtil.getCurrentAttFile(context);
        ExAttPackage exAttPackage = attFileModel.getAttExPackage(chainDate);
        // The package's attendance item receives duration differences. In the flat path a null or
        // 0 id means no difference item is written.
        Long diffAttItemId = exAttPackage.getAttItem();
        ShiftTableSingle shiftTableSingle = ContextUtil.getCurrentShiftTable(context);
        ShiftSpec shiftSpec = shiftTableSingle.getShiftSpec(chainDate);
        AttItemSpecData attItemSpecData = ContextUtil.getAttItemSpecData(context);
        List<AttItemValue> res = Lists.newArrayListWithExpectedSize(timeBuckets.size());

        if (LOG.isDebugEnabled()) {
            LOG.debug("ExRoundEvaluator_chainDate_{}_timeBuckets_{}", chainDate, timeBuckets.size());
        }
        // Each input gives at least one output: either the results of all matching entries, or a
        // converted copy of itself when no entry produced anything.
        for (AttItemValueStd attItemValue : timeBuckets) {

            List<ExConfigEntry> configEntries = getExConfigByPunchCard(attItemValue, context);

            if (LOG.isDebugEnabled()) {
                LOG.debug("ExRoundEvaluator_configEntries_{}", configEntries.size());
            }
            // 按照打卡异常获取启用的配置,遍历处理所有异常
            List<AttItemValue> entryRes = Lists.newArrayListWithExpectedSize(configEntries.size());
            // All entries run in list order, so one input can give outputs for several entries.
            for (ExConfigEntry configEntry : configEntries) {
                ExDealTypeEnum deal = configEntry.getDealType();
                if (ExDealTypeEnum.DEAL_TYPE_B == deal) {
                    //阶梯式时长处理方案
                    ladderProcess(configEntry, attItemValue, entryRes, chainDate, attItemSpecData, shiftSpec, diffAttItemId);
                } else if (ExDealTypeEnum.DEAL_TYPE_A == deal) {
                    //不阶梯时长处理方案
                    noLadderProcess(configEntry, attItemValue, entryRes, chainDate, attItemSpecData, shiftSpec, diffAttItemId);
                } else {
                    //非法配置
                    ExConfig config = (ExConfig) attItemValue.getMatchedRule();
                    // Any deal type other than A or B stops the whole calculation with error 002,
                    // naming the matched configuration's number.
                    throw new WtesBizException(
                            new ErrorCode(
                                    "002",
                                    MessageFormat.format(
                                            ResManager.loadKDString("编码:{0}的异常配置的异常处理方式配置异常。", "ExRoundEvaluator_1", "wtc-wtes-business", new Object[0]), config.getNumber()
                                    )
                            )
                    );
                }
            }

            // Reached when no entry matched the punch-card result or every matching entry's checks
            // rejected the value. The original value is converted unchanged so it still appears in
            // the output.
            if (CollectionUtils.isEmpty(entryRes)) {
                if (LOG.isDebugEnabled()) {
                    LOG.debug("ExRoundEvaluator_not_matchCard_{}", chainDate);
                }
                entryRes.add(ExCalHelper.changeToAttItemValue(attItemValue));
            }
            res.addAll(entryRes);
        }
        return res;
    }

    /**
     * 获取当前所有匹配的异常配置项
     */
    private List<ExConfigEntry> getExConfigByPunchCard(AttItemValueStd attItemValue, TieContextStd context) {
        ExConfig config = (ExConfig) attItemValue.getMatchedRule();
        // A configuration flagged for all punch-card results applies every entry without
        // filtering.
        if (config.isAllPunchCard()) {
            return config.getEntryList();
        }
        LabelSet<ILabel> extraLabels = attItemValue.getAttItemInstance().getExtraLabels();
        // 拿打卡结果服务期间的打卡结果type
        Object value = extraLabels.getValue("ex_punchCard");
        String punchCard = (String) value;

        // Keeps entries whose punch-card code text equals the instance's ex_punchCard label. If
        // the label is absent the value is null, nothing matches, and the caller passes the item
        // through. A label value that is not a String fails the cast.
        List<ExConfigEntry> result = config.getEntryList().stream().filter(
                entry -> entry.getPunchCard().toString().equals(punchCard)
        ).collect(Collectors.toList());
        return result;
    }

    //不阶梯时长处理方案
    private void noLadderProcess(ExConfigEntry configEntry, AttItemValueStd attItemValue, List<AttItemValue> res, LocalDate chainDate, AttItemSpecData attItemSpecData, ShiftSpec shiftSpec, Long diffAttItemId) {
        // The leave and travel condition is checked first, and a value that fails it produces
        // nothing from this entry.
        if (!checkBack(configEntry, attItemValue)) {
            if (LOG.isDebugEnabled()) {
                LOG.debug("ExRoundEvaluator_checkBack_不满足");
            }
            return;
        }
        BigDecimal seconds = attItemValue.getAttItemInstance().getSecondDecimal();

        // Only durations that pass the threshold comparison are output. For example, with operator
        // > and threshold 3600, a value of 3600 seconds is skipped but 3601 passes.
        if (judgeValue(seconds, configEntry, chainDate)) {

            BigDecimal day = attItemValue.getAttItemInstance().getDay();

            Long roundRuleId = configEntry.getRoundRule();

            // A null or 0 rule id means no rounding. Every result item gets the unchanged seconds
            // and the instance's original day value, and no difference item is written.
            if (null == roundRuleId || roundRuleId == 0L) {
                //无规则，直接produce
                exportRes(configEntry, attItemValue, res, chainDate, attItemSpecData, seconds, day);
                return;
            }

            Map<Long, RoundWrapper> roundWrapperMap = ContextUtil.getRoundWrapperMap(tieContext);
            RoundWrapper roundWrapper = roundWrapperMap.get(roundRuleId);

            //取整时多条结果记录结果
            List<Long> resultAttItems = configEntry.getResultAttItems();
            for (Long attItemId : resultAttItems) {

                AttItemSpec attitemSpec = attItemSpecData.getByBidAndDate(attItemId, chainDate);
                // Rounding is done per result item because RoundRuleService receives that item's
                // spec, so two result items can get different rounded values. Days are then
                // recomputed from the rounded seconds through the shift.
                BigDecimal roundSeconds = RoundRuleService.roundValue(roundWrapper, seconds, attitemSpec, ContextUtil.getShiftSpec(tieContext));
                day = shiftSpec.secondsToDays(roundSeconds);
                exportRes(configEntry, attitemSpec, attItemValue, res, roundSeconds, day);

                // 输出异常差异
                if (null != diffAttItemId && 0L != diffAttItemId && seconds.compareTo(roundSeconds) != 0) {
                    AttItemSpec diffAttItem = attItemSpecData.getByBidAndDate(diffAttItemId, chainDate);
                    exportDiffAttItem(configEntry, attItemValue, res, diffAttItem, seconds, roundSeconds, shiftSpec);
                }
            }
        }
    }

    /**
     * Only the > and >= relations between the duration and the entry's threshold seconds are
     * supported. Any other relation, null included, throws error 003 with the chain date.
     */
    private boolean judgeValue(BigDecimal seconds, ExConfigEntry configEntry, LocalDate chainDate) {
        if (">".equals(configEntry.getAre())) {
            return seconds.compareTo(configEntry.getCulValueSecond()) > 0;
        }

        if (">=".equals(configEntry.getAre())) {
            return seconds.compareTo(configEntry.getCulValueSecond()) >= 0;
        }

        throw new WtesBizException(
                new ErrorCode(
                        "003",
                        MessageFormat.format(
                                ResManager.loadKDString("计算日:{0}的异常配置的异常处理条件关系配置异常。", "ExRoundEvaluator_5", "wtc-wtes-business", new Object[0]), chainDate
                        )
                )
        );

    }

    //阶梯时长按取整规则输出结果
    private void exportResRoundRule(ExConfigEntry configEntry, AttItemValueStd attItemValue,
                                    List<AttItemValue> res, LocalDate chainDate, AttItemSpecData attItemSpecData) {
        // Rounds the duration separately for each result item with the entry's round rule. No
        // difference item is written on this path.
        BigDecimal seconds = attItemValue.getAttItemInstance().getSecondDecimal();
        BigDecimal resValue = seconds;
        // 取整前的值
        BigDecimal day = attItemValue.getAttItemInstance().getDay();
        List<Long> resultAttItems = configEntry.getResultAttItems();
        Map<Long, RoundWrapper> roundWrapperMap = ContextUtil.getRoundWrapperMap(tieContext);
        // 输出结果值
        for (Long attItemId : resultAttItems) {
            AttItemSpec attitemSpec = attItemSpecData.getByBidAndDate(attItemId, chainDate);
            AttItemInstance itemInstance;
            if (configEntry.getRoundRule() != null) {
                RoundWrapper roundWrapper = roundWrapperMap.get(configEntry.getRoundRule());
                // A rule id whose wrapper is missing from the context's map keeps the raw seconds.
                if (roundWrapper == null) {
                    // 没有找到对应的取整规则
                    resValue = seconds;
                } else {
                    resValue = RoundRuleService.roundValue(roundWrapper, seconds, attitemSpec, ContextUtil.getShiftSpec(tieContext));
                }
                // Days come from the output seconds through the shiftSpec field set in
                // beforeEvaluator, not the shift passed to ladderProcess.
                day = shiftSpec.secondsToDays(resValue);
            }
            itemInstance = new AttItemInstance(attitemSpec, null, day, resValue, null);
            // The source instance's extra labels, including the ex_punchCard label, are copied
            // onto the new item.
            itemInstance.getExtraLabels().addAll(attItemValue.getAttItemInstance().getExtraLabels());
            AttItemValue newAttItemValue = ExCalHelper.getAttItemValue(attItemValue, configEntry, itemInstance);
            res.add(newAttItemValue);
        }
    }

    //按所有结果项目生成新的值
    private void exportRes(ExConfigEntry configEntry, AttItemValueStd attItemValue,
                           List<AttItemValue> res, LocalDate chainDate, AttItemSpecData attItemSpecData,
                           BigDecimal seconds, BigDecimal day) {
        //多条结果项目分别记录结果
        List<Long> resultAttItems = configEntry.getResultAttItems();
        // Every result item of the entry gets the same seconds and day values. Each one gets its
        // own instance carrying the source's labels.
        for (Long attItemId : resultAttItems) {
            AttItemSpec attitemSpec = attItemSpecData.getByBidAndDate(attItemId, chainDate);
            AttItemInstance itemInstance = new AttItemInstance(attitemSpec, null, day, seconds, null);
            itemInstance.getExtraLabels().addAll(attItemValue.getAttItemInstance().getExtraLabels());
            AttItemValue newAttItemValue = ExCalHelper.getAttItemValue(attItemValue, configEntry, itemInstance);
            res.add(newAttItemValue);
        }
    }

    //不阶梯时长生成新的值
    private void exportRes(ExConfigEntry configEntry, AttItemSpec attitemSpec,
                           AttItemValueStd attItemValue,
                           List<AttItemValue> res,
                           BigDecimal seconds, BigDecimal day) {


        // Builds one result instance for a single item spec. The flat path uses it after rounding
        // per item.
        AttItemInstance itemInstance = new AttItemInstance(attitemSpec, null, day, seconds, null);
        itemInstance.getExtraLabels().addAll(attItemValue.getAttItemInstance().getExtraLabels());
        AttItemValue newAttItemValue = ExCalHelper.getAttItemValue(attItemValue, configEntry, itemInstance);
        res.add(newAttItemValue);

    }

    private void exportDiffAttItem(ExConfigEntry configEntry, AttItemValueStd attItemValue,
                                   List<AttItemValue> res,
                                   AttItemSpec attItemSpec,
                                   BigDecimal seconds, BigDecimal roundSeconds, ShiftSpec shiftSpec) {

        // The difference is input minus output, so rounding up gives a negative value. For
        // example, 3500 seconds rounded to 3600 gives -100 seconds.
        BigDecimal diffSeconds = seconds.subtract(roundSeconds);
        // Days are converted from the magnitude and the sign is put back afterwards, so
        // secondsToDays only ever receives a non-negative value.
        BigDecimal day = shiftSpec.secondsToDays(diffSeconds.abs());
        if (diffSeconds.compareTo(BigDecimal.ZERO) < 0) {
            day = day.multiply(new BigDecimal("-1"));
        }

        // Unlike result items, the difference item does not copy the source's extra labels.
        AttItemInstance diffItem = new AttItemInstance(attItemSpec, null, day, diffSeconds, null);

        // 前置为了避免异常项目被多次导出添加的标签
        diffItem.getExtraLabels().add(Label.of("ex_no_export", Boolean.TRUE.toString()));
        AttItemValue resAttItemValue = ExCalHelper.getAttItemValue(attItemValue, configEntry, diffItem);
        res.add(resAttItemValue);
    }

    /**
     * A ladder entry applies only when the back-set condition passes and the duration falls within
     * the entry's range expression. The deal method then chooses rounding (A) or a fixed appointed
     * duration (B).
     */
    private void ladderProcess(ExConfigEntry configEntry, AttItemValueStd attItemValue, List<AttItemValue> res, LocalDate chainDate, AttItemSpecData attItemSpecData, ShiftSpec shiftSpec, Long diffAttItemId) {

        if (!checkBack(configEntry, attItemValue)) {
            if (LOG.isDebugEnabled()) {
                LOG.debug("ExRoundEvaluator_checkBack_不满足");
            }
            return;
        }

        BigDecimal seconds = attItemValue.getAttItemInstance().getSecondDecimal();

        if (!ruleCheck(configEntry, seconds)) {
            if (LOG.isDebugEnabled()) {
                LOG.debug("ExRoundEvaluator_ruleCheck_不满足");
            }
            return;
        }
        if (ExDealMethodEnum.DEAL_TYPE_A == ExDealMethodEnum.getByCode(configEntry.getDealMethod())) {
            exportResRoundRule(configEntry, attItemValue, res, chainDate, attItemSpecData);
        } else if (ExDealMethodEnum.DEAL_TYPE_B == ExDealMethodEnum.getByCode(configEntry.getDealMethod())) {

            BigDecimal appointSeconds, day;
            // For day units the configured days are kept exactly and the seconds come from the
            // shift. For example, 0.5 days keeps day 0.5 and takes its seconds from the shift.
            // Other units are converted to seconds first, and days are derived from those.
            if (DurationUnitEnum.UNIT_DAY == configEntry.getAppointUnit()) {
                appointSeconds = shiftSpec.daysToSecondDecimal(configEntry.getTimeValue());
                day = configEntry.getTimeValue();
            } else {
                appointSeconds = DurationUnitEnum.changeValueToSecond(configEntry.getAppointUnit().getCode(),
                        configEntry.getTimeValue());
                day = shiftSpec.secondsToDays(appointSeconds);
            }
            // Every result item gets the appointed duration, whatever the actual duration was.
            exportRes(configEntry, attItemValue, res, chainDate, attItemSpecData, appointSeconds, day);
            // 输出异常差异
            if (null != diffAttItemId && 0L != diffAttItemId && seconds.compareTo(appointSeconds) != 0) {
                AttItemSpec attitemSpec = attItemSpecData.getByBidAndDate(diffAttItemId, chainDate);
                exportDiffAttItem(configEntry, attItemValue, res, attitemSpec, seconds, appointSeconds, shiftSpec);
            }

        } else {
            //非法配置
            throw new WtesBizException(
                    new ErrorCode(
                            "002",
                            ResManager.loadKDString("异常阶梯式时长处理方式配置不合格。", "ExRoundEvaluator_2", "wtc-wtes-business", new Object[0])
                    )
            );
        }

    }

    private Boolean ruleCheck(ExConfigEntry entry, BigDecimal seconds) {
        StringBuilder sub = new StringBuilder();
        // Builds a text expression with the duration on both sides, in the form seconds, are, min,
        // logic, seconds, bre, max. For example, with 5400 seconds, >= 3600 and < 7200, it reads
        // 5400 >= 3600, then the configured logic token, then 5400 < 7200.
        sub.append(seconds).append(' ')
                .append(entry.getAre()).append(' ')
                .append(entry.getCulValueSecond()).append(' ')
                .append(entry.getLogic()).append(' ')
                .append(seconds).append(' ')
                .append(entry.getBre()).append(' ')
                .append(entry.getMaxValueSecond()).append(' ');
        try {
            if (LOG.isDebugEnabled()) {
                LOG.debug("ExRoundEvaluator_规则判断_{}", sub.toString());
            }
            return new ParserUtil().calculate(sub.toString(), null);
        } catch (Exception e) {
            // Any parse or evaluation failure is rethrown as error EX_001, with the original
            // exception as the cause.
            throw new KDBizException(
                    new ErrorCode(
                            "EX_001",
                            ResManager.loadKDString("异常计算规则解析异常。", "ExRoundEvaluator_3", "wtc-wtes-business", new Object[0])
                    ),
                    e
            );
        }

    }

    private boolean checkBack(ExConfigEntry configEntry, AttItemValueStd attItemValue) {
        RuleConditionInfo backSetCondition = configEntry.getBackSetCondition();
        // Without a back-set condition, every value passes.
        if (backSetCondition == null) {
            return true;
        }
        LinkedHashMap<Long, Map<String, Object>> dataMap = Maps.newLinkedHashMap();

        // The travel and leave states come from the first TimeBucketStd among the value's parent
        // nodes. A value without one stops the calculation with error EX_003.
        Optional<TimeBucketStd> timeBucketStd = attItemValue.parentDataNodes().stream()
                .filter(TimeBucketStd.class::isInstance)
                .map(TimeBucketStd.class::cast)
                .findFirst();
        if (!timeBucketStd.isPresent()) {
            throw new KDBizException(
                    new ErrorCode("EX_003",
                            ResManager.loadKDString(
                                    "异常转换计算时{0}、休假标识获取异常。",
                                    "ExRoundEvaluator_4", "wtc-wtes-business",
                                    new Object[]{BillTypeEnum.EVECTIONBILL.getBillName()}
                            )
                    ),
                    attItemValue
            );
        }

        // The condition is judged against a single row holding the travel bill state under
        // businesstravel and the absence bill state under vacation. The generated id only serves
        // as that row's key.
        Map<String, Object> param = Maps.newHashMapWithExpectedSize(ExConstant.NUMBER_2);
        param.put("businesstravel", timeBucketStd.get().getTravelBillState());
        param.put("vacation", timeBucketStd.get().getAbsenceBillState());
        dataMap.put(ID.genLongId(), param);
        JudgeResult judge = JudgeConditionService.judge(dataMap, backSetCondition);
        if (LOG.isDebugEnabled()) {
            LOG.debug("ExRoundEvaluator_场景设置休假和出差,匹配结果 {}", judge);
        }
        // The check passes only when that single row matched the condition.
        return judge.isMatched();
    }
}
