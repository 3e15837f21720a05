/*
 * The daily twin of AttPeriodSummaryIncrDecrServiceImpl: takes the file's increase/decrease plan on
 * the chain date, its rule (from the rule engine when the plan is set to "2") and the rule's day
 * configs (suit type "1", which the period step skips). Each row's limits are filled with the day's
 * item values, and a matching row writes its result items, later rows seeing earlier results. The
 * results are the step's item values and the chain variable "INCR_DECR_ATT_ITEMS" (wtte_attincrdecr).
 */
package kd.wtc.wtes.business.executor.rlid;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.ErrorCode;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.common.enums.AttitemUnitEnum;
import kd.wtc.wtes.business.core.TieMsgLevel;
import kd.wtc.wtes.business.core.VScope;
import kd.wtc.wtes.business.executor.rlotcal.PolicyResultHelp;
import kd.wtc.wtes.business.model.AttItemInstance;
import kd.wtc.wtes.business.model.AttItemSpec;
import kd.wtc.wtes.business.model.AttItemSpecData;
import kd.wtc.wtes.business.model.EvaluationRuleModel;
import kd.wtc.wtes.business.model.RuleEngineEnum;
import kd.wtc.wtes.business.model.ShiftSpec;
import kd.wtc.wtes.business.model.attitem.DataType;
import kd.wtc.wtes.business.model.rlid.IncrDecrConf;
import kd.wtc.wtes.business.model.rlid.IncrDecrConfEntry;
import kd.wtc.wtes.business.model.rlid.IncrDecrPlan;
import kd.wtc.wtes.business.model.rlid.IncrDecrRule;
import kd.wtc.wtes.business.model.util.ParserUtil;
import kd.wtc.wtes.business.std.TieMessageStd;
import kd.wtc.wtes.business.std.chain.TieContextStd;
import kd.wtc.wtes.business.std.chain.TieDataResultStd;
import kd.wtc.wtes.business.std.chain.TieEvaluatorStd;
import kd.wtc.wtes.business.std.datanode.AttItemValue;
import kd.wtc.wtes.business.std.datanode.TieDataNodeStd;
import kd.wtc.wtes.business.util.ContextUtil;
import kd.wtc.wtes.business.util.RoundRuleService;
import kd.wtc.wtes.business.util.TieContextUtil;
import kd.wtc.wtes.common.lang.WtesException;

/**
 * 日明细增减计算
 */
public class IncrDecrEvaluator implements TieEvaluatorStd {

    private static final Log LOG = LogFactory.getLog(IncrDecrEvaluator.class);

    @Override
    public TieDataResultStd doEvaluate(TieContextStd context, List<TieDataNodeStd> dataNodes) {
        LocalDate chainDate = context.getChainDate();
        IncrDecrPlan plan = ContextUtil.getAttFile(context, chainDate).getIncrDecrPlan(chainDate);
        IncrDecrRule rule = plan == null ? null : getIncrDecrRule(context, plan, chainDate);
        if (rule == null) {
            return TieDataResultStd.exclusion(new TieMessageStd(TieMsgLevel.INFO, "incrDecr rule is null"));
        }
        AttItemSpecData attItemSpecData = ContextUtil.getAttItemSpecData(context);
        ShiftSpec shiftSpec = ContextUtil.getShiftSpec(context);
        // The day's value of each item as the records store it: a lower node's items are not added again above it.
        Map<Long, AttItemValue> handledValues = TieContextUtil.getAllHandleResultAttItemValue(dataNodes, shiftSpec);
        Map<Long, BigDecimal> dayValues = new HashMap<>();
        handledValues.forEach((bid, value) -> dayValues.put(bid, unitValue(value.getAttItemInstance(), shiftSpec)));
        Map<Long, BigDecimal> attItemMap = new HashMap<>();
        Map<Long, AttItemInstance> results = new LinkedHashMap<>();
        Set<Long> usedAttItemIds = new HashSet<>();
        for (IncrDecrRule.Tuple tuple : rule.getEntities()) {
            IncrDecrConf conf = tuple.getVersionByDate(chainDate);
            if (conf == null || !HRStringUtils.equals("1", conf.getSuitType())) {
                continue;
            }
            for (IncrDecrConfEntry entry : conf.getEntry()) {
                if (!parseExpress(entry, attItemMap, dayValues)) {
                    continue;
                }
                entry.getLimitEntry().forEach(limitEntry -> usedAttItemIds.addAll(limitEntry.getAttItems()));
                for (IncrDecrConfEntry.ResultEntry resultEntry : entry.getResultEntry()) {
                    Long attItemId = resultEntry.getResultItemId();
                    AttItemSpec attItemSpec = attItemSpecData.getByBidAndDate(attItemId, chainDate);
                    if (attItemSpec == null) {
                        continue;
                    }
                    BigDecimal amount = HRStringUtils.equals("B", resultEntry.getResultRel())
                            ? resultEntry.getResultValue().negate() : resultEntry.getResultValue();
                    BigDecimal cacheAmount = attItemMap.get(attItemId);
                    if (cacheAmount != null) {
                        amount = amount.add(cacheAmount);
                    }
                    results.put(attItemId, newInstance(attItemSpec, amount, shiftSpec));
                    attItemMap.put(attItemId, amount);
                }
            }
        }
        List<AttItemInstance> incrDecrItems = new ArrayList<>(results.values());
        context.setVariable("INCR_DECR_ATT_ITEMS", incrDecrItems, VScope.CHAIN);
        // The nodes the matched limits' item values came from are the results' parents.
        Set<TieDataNodeStd> parentDataNodes = new LinkedHashSet<>();
        usedAttItemIds.stream().map(handledValues::get).filter(Objects::nonNull)
                .forEach(value -> parentDataNodes.addAll(value.parentDataNodes()));
        List<AttItemValue> values = new ArrayList<>(incrDecrItems.size());
        for (AttItemInstance instance : incrDecrItems) {
            values.add(AttItemValue.builder().attItemInstance(instance).parentDataNodes(new ArrayList<>(parentDataNodes))
                    .evaluationRule(EvaluationRuleModel.of(rule.getId(), "wtp_incdecrules")).matchedRule(null).build());
        }
        return TieDataResultStd.success(values);
    }

    private IncrDecrRule getIncrDecrRule(TieContextStd context, IncrDecrPlan plan, LocalDate chainDate) {
        if (HRStringUtils.equalsIgnoreCase("2", plan.getSetRuleWay())) {
            List<IncrDecrRule> rules = PolicyResultHelp.getRuleConfigByPolicyResult(RuleEngineEnum.idp, context, plan);
            return rules.isEmpty() ? null : rules.get(0);
        }
        return plan.getIncrDecrRule() == null ? null : plan.getIncrDecrRule().getVersionByDate(chainDate);
    }

    /**
     * Fills each limit's number in the row's expression with its items' sum (earlier results win over
     * the day's values), then evaluates it, as the period step does.
     */
    private boolean parseExpress(IncrDecrConfEntry confEntry, Map<Long, BigDecimal> attItemMap,
                                 Map<Long, BigDecimal> dayValues) {
        String relateExpress = confEntry.getRelateExpress();
        for (IncrDecrConfEntry.LimitEntry limitEntry : confEntry.getLimitEntry()) {
            BigDecimal attValue = BigDecimal.ZERO;
            for (Long attItemId : limitEntry.getAttItems()) {
                BigDecimal value = attItemMap.containsKey(attItemId) ? attItemMap.get(attItemId) : dayValues.get(attItemId);
                attValue = attValue.add(value == null ? BigDecimal.ZERO : value);
            }
            String parse = limitEntry.getParser().replaceAll("attValue", attValue.setScale(10, RoundingMode.HALF_UP).toString());
            relateExpress = relateExpress.replaceAll(limitEntry.getLimitNo(), parse);
        }
        try {
            if (LOG.isDebugEnabled()) {
                LOG.debug(" IncrDecrEvaluator calculate,relateExpress:{}", relateExpress);
            }
            return new ParserUtil().calculate(relateExpress, null);
        } catch (Exception e) {
            throw new WtesException(new ErrorCode("rlid_01", ResManager.loadKDString("增减计算限制条件解析异常。", "IncrDecrEvaluator_2", "wtc-wtes-business", new Object[0])), new Object[]{e});
        }
    }

    /**
     * An instance's value in its item's unit: days, hours, minutes or seconds of a duration, or the
     * count of a times item.
     */
    private BigDecimal unitValue(AttItemInstance instance, ShiftSpec shiftSpec) {
        AttItemSpec attItemSpec = instance.getAttItemSpec();
        if (attItemSpec.getDataType() != DataType.DURATION) {
            return instance.getItemValue() == null ? BigDecimal.ZERO : instance.getItemValue();
        }
        AttitemUnitEnum unit = AttitemUnitEnum.of(attItemSpec.getUnit());
        if (unit == AttitemUnitEnum.DAY && instance.getDay() != null) {
            return instance.getDay();
        }
        // Days not kept on the instance are worked out from its seconds by the day's shift.
        if (instance.getSecondDecimal() == null || unit == AttitemUnitEnum.DAY && shiftSpec == null) {
            return BigDecimal.ZERO;
        }
        return RoundRuleService.toUnit(instance.getSecondDecimal(), unit, shiftSpec);
    }

    /**
     * A duration amount in the item's unit is also kept as days and seconds, as the formula step does.
     */
    private AttItemInstance newInstance(AttItemSpec attItemSpec, BigDecimal amount, ShiftSpec shiftSpec) {
        if (attItemSpec.getDataType() != DataType.DURATION) {
            return new AttItemInstance(attItemSpec, amount);
        }
        AttitemUnitEnum unit = AttitemUnitEnum.of(attItemSpec.getUnit());
        if (shiftSpec == null) {
            // Without the day's shift, days and seconds are not worked out from each other.
            BigDecimal seconds = unit == AttitemUnitEnum.DAY ? null : RoundRuleService.toSeconds(amount, unit, null);
            return new AttItemInstance(attItemSpec, amount, unit == AttitemUnitEnum.DAY ? amount : null, seconds, null);
        }
        BigDecimal seconds = RoundRuleService.toSeconds(amount, unit, shiftSpec);
        return new AttItemInstance(attItemSpec, amount, shiftSpec.secondsToDays(seconds), seconds, null);
    }
}
