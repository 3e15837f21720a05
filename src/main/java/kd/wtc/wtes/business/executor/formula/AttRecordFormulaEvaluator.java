/*
 * Computes attendance item values from formulas for one chain date of daily detail accounting.
 * doEvaluate first finds the attendance file's formula plan for that date. It then picks a formula
 * rule and collects the formula IDs configured for the current plan and step. Those IDs go to a
 * FormulaService taken from the context. dealResult turns each successful result into an
 * AttItemValue, whose parents are the data nodes holding the items the formula used.
 * Accumulation-type results also update the context's AccumulationInfo; a missing plan, rule or
 * config yields an exclusion, and any failed formula result aborts the whole evaluation.
 */
package kd.wtc.wtes.business.executor.formula;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.task.trace.Span;
import kd.wtc.wtbs.business.task.trace.TaskTracer;
import kd.wtc.wtbs.business.timeseq.AbstractTimeSeqVersion;
import kd.wtc.wtbs.common.enums.AttitemUnitEnum;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.wtes.common.calreport.CalcReportConstantsEnum;
import kd.wtc.wtes.business.core.TieMsgLevel;
import kd.wtc.wtes.business.core.scheme.TieStepIdentity;
import kd.wtc.wtes.business.executor.rlotcal.PolicyResultHelp;
import kd.wtc.wtes.business.ext.utils.ContextExtUtil;
import kd.wtc.wtes.business.model.AttFileModel;
import kd.wtc.wtes.business.model.AttItemInstance;
import kd.wtc.wtes.business.model.AttItemSpec;
import kd.wtc.wtes.business.model.AttItemSpecData;
import kd.wtc.wtes.business.model.EvaluationRuleModel;
import kd.wtc.wtes.business.model.ShiftSpec;
import kd.wtc.wtes.business.model.accmt.AccumulationEle;
import kd.wtc.wtes.business.model.accmt.AccumulationInfo;
import kd.wtc.wtes.business.model.attitem.DataType;
import kd.wtc.wtes.business.model.rlfm.FormulaConfigPackage;
import kd.wtc.wtes.business.model.rlfm.FormulaPlanPackage;
import kd.wtc.wtes.business.model.rlfm.FormulaRulePackage;
import kd.wtc.wtes.business.std.TieMessageStd;
import kd.wtc.wtes.business.std.chain.TieContextStd;
import kd.wtc.wtes.business.std.chain.TieDataResultStd;
import kd.wtc.wtes.business.std.chain.TieEvaluatorStd;
import kd.wtc.wtes.business.std.datanode.AttItemValue;
import kd.wtc.wtes.business.std.datanode.TieDataNode;
import kd.wtc.wtes.business.std.datanode.TieDataNodeStd;
import kd.wtc.wtes.business.util.ContextUtil;
import kd.wtc.wtes.common.constants.TimeConstants;
import kd.wtc.wtes.common.lang.WtesBizException;
import kd.wtc.wtes.common.lang.WtesException;
import kd.wtc.wtes.common.util.CollectionUtils;
import kd.wtc.wtp.business.formula.FormulaCalcUtils;
import kd.wtc.wtp.business.formula.adapt.FormulaService;
import kd.wtc.wtp.business.formula.adapt.provider.SceneEnum;
import kd.wtc.wtp.business.formula.adapt.result.WTCCalResultDetailVO;
import kd.wtc.wtp.business.formula.adapt.result.WTCCalResultVO;

/**
 * <p>
 * 考勤核算日明细中使用公式进行计算的取值策略
 * </p>
 */
public class AttRecordFormulaEvaluator implements TieEvaluatorStd {

    private static final Log LOG = LogFactory.getLog(AttRecordFormulaEvaluator.class);



    @Override
    public TieDataResultStd doEvaluate(final TieContextStd context) {
        // Delegates with the context's full node list; parent nodes are later looked up from the
        // context again.
        return doEvaluate(context, context.getAllDataNodes());
    }

    @Override
    public TieDataResultStd doEvaluate(final TieContextStd context, final List<TieDataNodeStd> dataNodes) {
        // Debug calls are guarded by isDebugEnabled so no log arguments are built when debug
        // logging is off.
        if (LOG.isDebugEnabled()) {
            LOG.debug("AttRecordFormulaEvaluator start");
        }
        LocalDate chainDate = context.getChainDate();
        // The plan is looked up on the attendance file valid at the chain date, so a file change
        // between dates can switch plans.
        AttFileModel chainDateAttFileModel = ContextUtil.getAttFile(context, chainDate);
        FormulaPlanPackage formulaPlan = chainDateAttFileModel.getAttFormulaPlanPackage(chainDate);
        if (formulaPlan == null) {
            if (LOG.isDebugEnabled()) {
                LOG.debug("not find matched formula plan");
            }
            // A missing plan is not an error: the step is excluded with an INFO message and
            // evaluation continues elsewhere.
            return TieDataResultStd.exclusion(new TieMessageStd(TieMsgLevel.INFO, "formula plan is null"));
        }

        // The same service instance is used for the invocation and for both lookup maps below, so
        // they all see the same formula definitions.
        FormulaService formulaService = context.getInitParamMust(
                "ATT_FOUMULA_INSTANCE", FormulaService.class);

        //从公式方案中获取匹配的公式规则
        FormulaRulePackage formulaRule = getFormulaRule(context, formulaPlan, formulaService);
        if (formulaRule == null) {
            if (LOG.isDebugEnabled()) {
                LOG.debug("not find matched formula rule");
            }
            return TieDataResultStd.exclusion(new TieMessageStd(TieMsgLevel.INFO, "formula rule is null"));
        }

        // 获取stepId  and planId
        TieStepIdentity tieStepIdentity = context.getTieStepIdentity();
        long stepId = tieStepIdentity.getBoId();
        // The plan ID is the scheme's boId, reached through the step identity's phase; configs are
        // filtered by chain date, this plan ID and the step's boId together.
        long planId = tieStepIdentity.getPhaseIdentity().getSchemeIdentity().getBoId();
        List<FormulaConfigPackage> formulaConfigList = formulaRule.getConfigsByDateAndStepId(chainDate, planId,
                stepId);
        if (CollectionUtils.isEmpty(formulaConfigList)) {
            if (LOG.isDebugEnabled()) {
                LOG.debug("attrecord not find matched formulaConfigList,localDate={},planId={},stepId={}",
                        chainDate, planId, stepId);
            }
            return TieDataResultStd.exclusion(new TieMessageStd(TieMsgLevel.INFO, "formulaIdList is null"));
        }
        // The formula IDs passed to the service are the IDs of the matching config versions.
        List<Long> formulaIdList = formulaConfigList.stream().map(AbstractTimeSeqVersion::getId).collect(Collectors.toList());
        if (CollectionUtils.isNotEmpty(formulaIdList)) {
            // 组装运算入参，计算结果
            Map<String, Object> contextMap = Maps.newHashMapWithExpectedSize(2);
            // The formula service receives the raw context, its extension and the ATTRECORD scene
            // code as calculation inputs.
            contextMap.put("context", context);
            contextMap.put("contextExt", ContextExtUtil.getTieContextExt(context));
            contextMap.put("sceneCode", SceneEnum.ATTRECORD.getCode());
            try {
                // Results come back keyed by string, one detail per key, computed for this
                // attendance file and chain date.
                Map<String, WTCCalResultDetailVO> calResultDetailVOMap =
                        formulaService.invokeFormula(formulaIdList, contextMap, context.getAttSubjectEntry().getAttFileBoid(), chainDate);
                // 获取公式使用的考勤项目
                Map<Long, Set<Long>> formulaId2UsedAttItemIdMap = formulaService.getUsedAttItemId(formulaIdList);
                // 获取公式结果考勤项目和公式的对应关系
                Map<Long, Long> resultAttItemId2FormulaIdMap = formulaService.getResultAttItemId2FormulaIdMap(formulaIdList);

                // Both lookup maps are keyed by formula ID or result item ID, which is how
                // dealResult links each result back to the items its formula read.
                return TieDataResultStd.success(dealResult(calResultDetailVOMap, context, formulaRule, formulaId2UsedAttItemIdMap, resultAttItemId2FormulaIdMap));
            } catch (Exception ex) {
                // Exceptions are translated by type. A WtesException, such as the one dealResult
                // throws for a failed result, is rethrown unchanged. A KDBizException, such as the
                // type mismatch from genAttItemInstance, keeps its message inside a
                // WtesBizException. Anything else gets the localized generic message.
                LOG.warn("AttRecordFormulaEvaluator error", ex);
                if (ex instanceof WtesException) {
                    throw (WtesException) ex;
                } else if (ex instanceof KDBizException) {
                    throw new WtesBizException(ex, ex.getMessage());
                }
                String message = ResManager.loadKDString("考勤核算日明细公式运算异常。",
                        "AttRecordFormulaEvaluator_1", "wtc-wtes-business");
                throw new WtesBizException(ex, message);

            }
        } else {
            return TieDataResultStd.exclusion(new TieMessageStd(TieMsgLevel.INFO, "formulaIdList is null"));
        }

    }

    /**
     * 处理公式运算结果
     *
     */
    private List<? extends TieDataNode> dealResult(Map<String, WTCCalResultDetailVO> calResultDetailVOMap, TieContextStd context, FormulaRulePackage formulaRule,
                                                   Map<Long, Set<Long>> formulaId2UsedAttItemIdMap, Map<Long, Long> resultAttItemId2FormulaIdMap) {
        // Collects one AttItemValue per generated instance, across every formula result of every
        // detail.
        List<AttItemValue> resultList = Lists.newArrayListWithExpectedSize(10);

        //计算是否有异常，有异常退出，日明细核算公式抛异常
        for (Map.Entry<String, WTCCalResultDetailVO> calResultDetailVOEntry : calResultDetailVOMap.entrySet()) {
            WTCCalResultDetailVO resultDetailVO = calResultDetailVOEntry.getValue();
            // One failed detail aborts the whole step by throwing, discarding values already
            // collected from earlier details.
            if (resultDetailVO.isSuccess()) {
                Map<String, WTCCalResultVO> sumResultMap = resultDetailVO.getSumResultMap();
                for (Map.Entry<String, WTCCalResultVO> calResultVOEntry : sumResultMap.entrySet()) {
                    WTCCalResultVO value = calResultVOEntry.getValue();
                    //如果计算结果为null，则跳过
                    if (value.getCalResultValue() == null) {
                        continue;
                    }

                    String uniqueCode = value.getUniqueCode();
                    // The result's unique code is mapped to an attendance item boId. That boId
                    // finds the formula that produces it, and the formula's used item set drives
                    // the parent lookup.
                    Long attItemBoId = FormulaCalcUtils.getAttItemBoIdByCode(uniqueCode);
                    Long formulaId = resultAttItemId2FormulaIdMap.get(attItemBoId);

                    // Results whose code is not an attendance item code produce no values.
                    if (!FormulaCalcUtils.isAttItemCode(uniqueCode)) {
                        continue;
                    }

                    // 获取包含本次公式所用考勤项目的数据节点，作为上级节点
                    List<TieDataNodeStd> parentDataNodeList = getParentDataNodes(context, formulaId2UsedAttItemIdMap.get(formulaId));
                    // 生成 AttItemInstance
                    List<AttItemInstance> attItemInstanceList = genAttItemInstance(value, context);
                    // Null comes back only when the BigDecimal result's item spec has item type
                    // "3"; an accumulation result instead yields an empty list.
                    if (attItemInstanceList == null) {
                        continue;
                    }
                    for (AttItemInstance attItemInstance : attItemInstanceList) {
                        // Every value records the formula rule ID with the "wtp_formularule" type
                        // as its evaluation rule, and no matched rule.
                        AttItemValue attItemValue = AttItemValue.builder().attItemInstance(attItemInstance)
                                .parentDataNodes(parentDataNodeList)
                                .evaluationRule(EvaluationRuleModel.of(formulaRule.getId(), "wtp_formularule"))
                                .matchedRule(null).build();

                        resultList.add(attItemValue);
                    }

                }

            } else {
                LOG.warn("{} dealResult error,errorMsg={},errorTraceInfo={}", calResultDetailVOEntry.getKey(),
                        resultDetailVO.getErrorMsg(), resultDetailVO.getErrorTraceInfo());
                TieStepIdentity tieStepIdentity = context.getTieStepIdentity();
                String errorMsg = ResManager.loadKDString("在核算步骤“{0}”中计算公式时出现异常，异常原因为“{1}”。", "AttRecordFormulaEvaluator_0", "wtc-wtes-business",
                        tieStepIdentity.getName(), resultDetailVO.getErrorMsg());
                throw new WtesException(errorMsg);
            }
        }
        return resultList;
    }


    /**
     * Scans every data node in the context, not just those passed to doEvaluate. A node is added
     * at most once, and the break after its first matching instance prevents duplicates. Node
     * order follows the context, and the list is empty when no node holds a used item.
     */
    private List<TieDataNodeStd> getParentDataNodes(TieContextStd context, Set<Long> usedAttItemBoIdSet) {
        List<TieDataNodeStd> allDataNodes = context.getAllDataNodes();
        List<TieDataNodeStd> parentDataNodes = Lists.newArrayListWithExpectedSize(10);
        for (TieDataNodeStd dataNode : allDataNodes) {
            List<AttItemInstance> attItemInstances = dataNode.getAttItemInstances();
            for (AttItemInstance attItemInstance : attItemInstances) {
                // The item's bid is the same boId space as the used-item IDs returned by
                // FormulaService.getUsedAttItemId.
                long attItemBoId = attItemInstance.getAttItemSpec().getBid();
                if (usedAttItemBoIdSet.contains(attItemBoId)) {
                    parentDataNodes.add(dataNode);
                    break;
                }
            }
        }
        return parentDataNodes;
    }

    /**
     * 生成考勤项目实例
     *
     * @param calResultVO 计算结果
     * @return 考勤项目实例
     */
    private List<AttItemInstance> genAttItemInstance(WTCCalResultVO calResultVO, TieContextStd context) {
        // Chooses the conversion by the runtime type of the result. A BigDecimal becomes at most
        // one instance. An AccumulationEle goes through the accumulator path. Any other type,
        // including null, throws a KDBizException.
        AttItemSpecData attItemSpecData = ContextUtil.getAttItemSpecData(context);
        LocalDate chainDate = context.getChainDate();
        ShiftSpec shiftSpec = ContextUtil.getShiftSpec(context);
        String uniqueCode = calResultVO.getUniqueCode();
        Long attItemBoId = FormulaCalcUtils.getAttItemBoIdByCode(uniqueCode);
        Object calResultValueObj = calResultVO.getCalResultValue();
        if (calResultValueObj instanceof BigDecimal) {
            BigDecimal calResultValue = (BigDecimal) calResultValueObj;
            AttItemInstance itemInstance = buildAttItemInstance(attItemSpecData, chainDate, shiftSpec, attItemBoId, calResultValue);
            if (itemInstance == null) {
                return null;
            }
            return Collections.singletonList(itemInstance);
        } else if (calResultValueObj instanceof AccumulationEle) {
            return genAccmtItemInstanceList(context, calResultVO);
        }
        String objType = calResultValueObj == null ? "null" : calResultValueObj.getClass().getTypeName();
        throw new KDBizException("data type of formula calculate result incompatible, " +
                objType + " can't convert to BigDecimal");
    }

    private AttItemInstance buildAttItemInstance(AttItemSpecData attItemSpecData, LocalDate chainDate,
                                                 ShiftSpec shiftSpec, Long attItemBoId, BigDecimal calResultValue) {
        // The spec version is chosen by boId and chain date, so unit, data type and item type are
        // those effective on that day.
        AttItemSpec attItemSpec = attItemSpecData.getByBidAndDate(attItemBoId, chainDate);
        String itemType = attItemSpec.getItemType();

        // 项目类型为 "3" 的考勤项目不生成实例
        if ("3".equals(itemType)) {
            return null;
        }
        AttItemInstance itemInstance;
        // A duration value is stored three ways: the raw amount, days via the shift spec, and
        // seconds from getSecond. Other data types keep only the raw amount.
        if (attItemSpec.getDataType() == DataType.DURATION) {
            BigDecimal seconds = getSecond(attItemSpec.getUnit(), calResultValue, shiftSpec);
            itemInstance = new AttItemInstance(attItemSpec, calResultValue, shiftSpec.secondsToDays(seconds), seconds, null);
        } else {
            itemInstance = new AttItemInstance(attItemSpec, calResultValue);
        }
        return itemInstance;
    }

    /**
     * 如果是累积累计，要先进行累积器累积，然后将累计值作为考勤项目生成
     *
     * @param context      当前上下文
     * @param calResultVO  计算结果
     * @return 考勤项目的结果
     */
    private List<AttItemInstance> genAccmtItemInstanceList(TieContextStd context, WTCCalResultVO calResultVO) {
        // Context lookups repeat those of genAttItemInstance because this method is entered with
        // only the context and the result.
        AttItemSpecData attItemSpecData = ContextUtil.getAttItemSpecData(context);
        LocalDate chainDate = context.getChainDate();
        ShiftSpec shiftSpec = ContextUtil.getShiftSpec(context);
        String uniqueCode = calResultVO.getUniqueCode();
        Long attItemBoId = FormulaCalcUtils.getAttItemBoIdByCode(uniqueCode);
        // 累计项计算结果
        AccumulationEle calResultValue = (AccumulationEle) calResultVO.getCalResultValue();
        if (calResultValue == null) {
            return Collections.emptyList();
        }
        // The span is opened and closed in place purely to trace the accumulation element under
        // this item's boId.
        try (Span accmtItemProviderSpan = TaskTracer.newSpan(
                CalcReportConstantsEnum.ACCMT_FORMULA_RESULT.loadKDString() + "[" + attItemBoId + "]")) {
            accmtItemProviderSpan.debug("accumulationEle", calResultValue.toString());
        }
        // Only the element's new value becomes the day's item value; the element itself is handed
        // to the accumulator.
        BigDecimal recordValue = calResultValue.getNewValue();
        AttItemInstance dailyItemInstance = buildAttItemInstance(attItemSpecData, chainDate, shiftSpec, attItemBoId, recordValue);
        AccumulationInfo accumulationInfo = ContextUtil.getAccumulationInfo(context);
        long attFileBoId = context.getAttSubjectEntry().getAttFileBoid();
        try {
            // The accumulator is updated even when the daily instance is null because the item
            // type is "3". Any failure is wrapped, which stops doEvaluate through its
            // WtesException branch.
            accumulationInfo.updateAccumulation(attFileBoId, calResultValue);
        } catch (Exception ex) {
            LOG.debug("genAccmtItemInstanceList updateAccumulation error,chainDate={},accumulationEle={},errormsg={}",
                    chainDate, calResultValue.toString(), ex);
            throw new WtesBizException(ex, "updateAccumulation error");
        }
        // A skipped daily instance yields an empty list, which dealResult treats as producing no
        // values.
        if (dailyItemInstance == null) {
            return Collections.emptyList();
        }
        return Collections.singletonList(dailyItemInstance);
    }

    /**
     * Converts an amount in the item's unit to seconds. Day amounts go through the shift spec
     * rather than a fixed factor, while hours and minutes use the time constants. An unrecognized
     * or null unit returns the amount unchanged, so 90 stays 90. Being protected, subclasses may
     * change the conversion.
     */
    protected BigDecimal getSecond(String unit, BigDecimal amount, ShiftSpec shiftSpec) {
        if (AttitemUnitEnum.DAY.getUnit().equals(unit)) {
            return shiftSpec.daysToSecondDecimal(amount);
        } else if (AttitemUnitEnum.HOUR.getUnit().equals(unit)) {
            return amount.multiply(TimeConstants.SECOND_OF_ONE_HOUR_DECIMAL);
        } else if (AttitemUnitEnum.MINUTE.getUnit().equals(unit)) {
            return amount.multiply(TimeConstants.SECOND_OF_ONE_MINUTE_DECIMAL);
        }
        return amount;
    }

    private FormulaRulePackage getFormulaRule(TieContextStd context, FormulaPlanPackage formulaPlan, FormulaService formulaService) {
        LocalDate chainDate = context.getChainDate();
        // 规则引用方式
        FormulaRulePackage formulaRule;
        // When the plan's rule reference way equals "2" (case-insensitively), the rule comes from
        // PolicyResultHelp. Otherwise it is the plan rule's version effective on the chain date.
        // Either path may give null, which doEvaluate turns into an exclusion.
        if (HRStringUtils.equalsIgnoreCase("2", formulaPlan.getSetRuleWay())) {
            formulaRule = PolicyResultHelp.getFormulaRuleEngineRule(context, formulaPlan, chainDate);
        } else {
            formulaRule = (FormulaRulePackage) formulaPlan.getRule().getVersionByDate(chainDate);
        }
        return formulaRule;
    }

}
