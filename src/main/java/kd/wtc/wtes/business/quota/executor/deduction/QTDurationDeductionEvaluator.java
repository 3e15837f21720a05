/*
 * Runs quota duration deduction for one attendance file and turns the affected quota line details
 * into attendance item values. In deduct-chain account mode, doEvaluate takes the file's bills,
 * line details and bill deals from the DeductEnv in the context and loads them into the file's
 * QTRuntime. It then drops duplicate bill deals, sorts the bills and runs refund-and-deduct. Next
 * it matches each touched line to a calculation rule and emits usable, freeze, used and invalid
 * item values for it. Other modes go to QTDeductEvaluatorHelper.evacuation. Any exception discards
 * the shared runtime and records the message before it is rethrown.
 */
package kd.wtc.wtes.business.quota.executor.deduction;

import java.time.LocalDate;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.wtc.wtbs.business.util.QTAccountModeHelper;
import kd.wtc.wtbs.common.deduction.BillApply;
import kd.wtc.wtbs.common.deduction.BillApplyEntry;
import kd.wtc.wtbs.common.enums.AttitemUnitEnum;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCInteDateUtil;
import kd.wtc.wtes.business.model.AttFileModel;
import kd.wtc.wtes.business.model.AttItemSpec;
import kd.wtc.wtes.business.model.AttItemSpecData;
import kd.wtc.wtes.business.model.EvaluationRuleModel;
import kd.wtc.wtes.business.model.rlqt.QTCalRule;
import kd.wtc.wtes.business.model.rlqt.QTGenConfig;
import kd.wtc.wtes.business.model.rlqt.QTRule;
import kd.wtc.wtes.business.model.rlqt.QTScheme;
import kd.wtc.wtes.business.model.rlqt.QTUseConfig;
import kd.wtc.wtes.business.quota.datanode.QuotaAttItemValue;
import kd.wtc.wtes.business.quota.model.DeductEnv;
import kd.wtc.wtes.business.quota.model.QuotaAttItemInstance;
import kd.wtc.wtes.business.quota.model.QuotaAttItemStatus;
import kd.wtc.wtes.business.quota.model.QuotaAttItemType;
import kd.wtc.wtes.business.quota.model.QuotaDetailType;
import kd.wtc.wtes.business.quota.model.QuotaRunTimeCache;
import kd.wtc.wtes.business.quota.std.QuotaContextStd;
import kd.wtc.wtes.business.quota.std.QuotaDataNodeStd;
import kd.wtc.wtes.business.quota.std.QuotaDataResultStd;
import kd.wtc.wtes.business.quota.std.QuotaEvaluatorStd;
import kd.wtc.wtes.business.quota.util.QuotaContextUtil;
import kd.wtc.wtes.business.quota.util.QuotaRuleConfigUtils;
import kd.wtc.wtp.business.cumulate.calculate.model.result.MBApplyRes;
import kd.wtc.wtp.business.cumulate.calculate.util.CheckUtils;
import kd.wtc.wtp.business.cumulate.trading.QTDeductService;
import kd.wtc.wtp.business.cumulate.trading.QTRuntime;
import kd.wtc.wtp.business.cumulate.trading.model.QTBillDeal;
import kd.wtc.wtp.business.cumulate.trading.model.QTBillEntryDealDetail;
import kd.wtc.wtp.business.cumulate.trading.model.QTLineDetail;

/**
 * Keeps no instance state apart from the logger; all working data lives in the context and in the
 * QTRuntime looked up per attendance file on each call.
 */
public class QTDurationDeductionEvaluator implements QuotaEvaluatorStd {

    private static final Log LOG = LogFactory.getLog(QTDurationDeductionEvaluator.class);

    @Override
    public QuotaDataResultStd doEvaluate(QuotaContextStd context) {
        // Evaluates over every data node the context holds, using the two-argument overload below.
        return doEvaluate(context, context.getAllDataNodes());
    }

    /**
     * Builds a map from line bid to the calculation rule whose generation config, at the line's
     * generation end date, has the same quota type as the line. The chain runs file, then scheme,
     * then rule, then calculation rule, and any missing link throws a KDBizException naming the
     * line number and date. If several calculation rules match the same line, the last one in
     * getQtRules order wins, because put overwrites. An empty input list yields an empty map.
     */
    private Map<Long, QTCalRule> matchQTCalRule(
            List<QTLineDetail> lineList, QuotaContextStd context) {
        Map<Long, QTCalRule> line2QTCalRuleMap = WTCCollections.modifiableEmptyMap();


        for (QTLineDetail line : lineList) {

            // The generation end date is converted with the context zone id; the same date selects
            // the file, scheme, rule and config versions below.
            LocalDate endDate = WTCDateUtils.toLocalDate(line.getGenEndDate(), context.getZoneId());

            AttFileModel attFileModel = QuotaContextUtil.getAttFileModle(context, endDate);
            // When no attendance file covers the line's end date, the context's default file is
            // used instead. The lookup date becomes the current chain file's end date, so later
            // version lookups and error messages use that date, not the line's own date.
            if (attFileModel == null) {
                attFileModel = QuotaContextUtil.getAttFileModle(context);
                endDate = WTCDateUtils.toLocalDate(
                        context.getAttSubjectEntry().getCurrentChainAttFileInfo().getEndDate(), context.getZoneId());
            }

            QTScheme qtScheme = attFileModel.getAttQtPackage(endDate);
            if (qtScheme == null) {
                throw new KDBizException(ResManager.loadKDString("无法根据定额明细[编码=%1$s]的生成结束日期[%2$s]找到定额方案。",
                        "QTDurationDeductionEvaluator_4", "wtc-wtes-business", new Object[] {
                                line.getNumber(), WTCInteDateUtil.formatLocalDateBySysTzAndUserFmt(endDate)}));
            }

            QTRule qtRule = QuotaRuleConfigUtils.getRuleConfig(context, qtScheme, endDate);
            if (qtRule == null) {
                throw new KDBizException(ResManager.loadKDString("无法根据定额明细[编码=%1$s]的生成结束日期[%2$s]找到定额规则。",
                        "QTDurationDeductionEvaluator_5", "wtc-wtes-business", new Object[] {
                                line.getNumber(), WTCInteDateUtil.formatLocalDateBySysTzAndUserFmt(endDate)}));
            }

            // Set as soon as a calculation rule of the line's quota type is found; if it is still
            // true after the loop, no rule of that type exists at the date.
            boolean notFindRuleEntry = true;

            for (QTCalRule rule : qtRule.getQtRules()) {
                if (rule.getGenConfig() != null
                        && rule.getGenConfig().getVersionByDate(endDate) != null) {  // 找到 生成规则
                    QTGenConfig qtGenConfig = rule.getGenConfig().getVersionByDate(endDate);
                    // Rules whose generation config belongs to another quota type are ignored for
                    // this line.
                    if (qtGenConfig.getQtType().getId() != line.getQtTypeId()) {    // 业务定额类型不同则直接跳过
                        continue;
                    }
                    notFindRuleEntry = false;
                    // A matching rule must have a use config version at the date, because the
                    // freeze, used and invalid items later read their item specs from it.
                    if (rule.getUseConfig() == null
                            || rule.getUseConfig().getVersionByDate(endDate) == null) {
                        throw new KDBizException(ResManager.loadKDString("无法根据定额明细[编码=%1$s]的生成结束日期[%2$s]找到定额规则-计算规则-定额使用配置。",
                                "QTDurationDeductionEvaluator_7", "wtc-wtes-business",
                                new Object[] {line.getNumber(), endDate}));
                    }
                    // An overdraft config version is required only when the line has a non-zero
                    // overdraft value; lines without one pass even if the rule has no overdraw
                    // config.
                    if (CheckUtils.isNonZeroNullAble(line.getOwnOdValue())
                            && (rule.getOverDraw() == null
                                || rule.getOverDraw().getVersionByDate(endDate) == null)) {
                        throw new KDBizException(ResManager.loadKDString(
                                "无法根据定额明细[编码=%1$s]的生成结束日期[%2$s]找到定额规则-计算规则-定额透支配置。",
                                "QTDurationDeductionEvaluator_8", "wtc-wtes-business",
                                new Object[] {line.getNumber(), endDate}));
                    }
                    line2QTCalRuleMap.put(line.getBid(), rule);
                }
            }

            if (notFindRuleEntry) {
                throw new KDBizException(ResManager.loadKDString("无法根据定额明细[编码=%1$s]的生成结束日期[%2$s]找到定额规则-计算规则。",
                        "QTDurationDeductionEvaluator_9", "wtc-wtes-business",
                        new Object[] {line.getNumber(), endDate}));
            }
        }

        return line2QTCalRuleMap;
    }

    @Override
    public QuotaDataResultStd doEvaluate(QuotaContextStd context, List<QuotaDataNodeStd> dataNodes) {
        // Only the deduct-chain account mode performs the in-memory deduction; every other mode
        // goes to the helper in the else branch.
        if (QTAccountModeHelper.isDeductChain(context.getRequest().getAccountMode())) {
            AttFileModel attFileModel = QuotaContextUtil.getAttFileModle(context);
            long attFileBoId = attFileModel.getBid();

            // The runtime cache and the deduct environment are read from context init params under
            // fixed keys, and the runtime is scoped to this file's business id.
            QuotaRunTimeCache quotaRunTimeCache = (QuotaRunTimeCache) context.getInitParam("QT_RUN_TIME_CACHE");
            QTRuntime runtime = quotaRunTimeCache.getRunTimeByAttFileBoId(attFileBoId);

            try {
                DeductEnv deductEnv = (DeductEnv) context.getInitParam("QT_DEDUCT_CHAIN_EVN");

                List<BillApply> useBillList = deductEnv.handOverBillsByFileBoId(attFileBoId);

                List<QTLineDetail> allLine = deductEnv.getLineDetailByFileBoId(attFileBoId);
                List<QTBillDeal> allBillDeal = deductEnv.handOverBillDealListByFileBoId(attFileBoId);

                // All lines are added to the runtime pool and marked dirty, and the deduct rules
                // are added, before any refund. This matters because repairRepeatBillDeal refunds
                // bill deals against this runtime.
                runtime.plusPoolAndMarkDirty(allLine);
                runtime.plusDeductRuleMap(deductEnv.getDeductRuleMap());

                // Runs before setPreQueryBD because it removes duplicate deals from allBillDeal in
                // place; only the remaining deals get registered as pre-queried.
                repairRepeatBillDeal(runtime, deductEnv, allLine, allBillDeal);

                runtime.setPreQueryBD(allBillDeal);

                // 修正单据申请日期后，按分录最早开始日期、申请时间排序再扣减
                QTDeductService.coverApplyDate(useBillList, runtime.getPreQueryBDMap());
                // Bills are ordered by the earliest start date among their entries, then by apply
                // time. Bills with no entries get null and go last. For example, bill A with
                // entries starting on the 3rd and 5th comes before bill B starting on the 4th.
                // Apply dates are corrected by coverApplyDate first, so the tie-break uses the
                // corrected value.
                useBillList.sort(Comparator.comparing(
                        (Function<BillApply, Date>) bill -> bill.getEntryEntities().stream()
                                .map(BillApplyEntry::getStartDate)
                                .min(Comparator.naturalOrder())
                                .orElse(null),
                                Comparator.nullsLast(Comparator.naturalOrder()))
                                .thenComparing(BillApply::getApplyTime));
                // A null result means every bill was refunded and deducted; otherwise the result
                // names the failing bill's id and an error code.
                MBApplyRes errRes = QTDeductService.batchRefundAndDeductWithQTRuntime(runtime, useBillList);
                if (errRes != null) {
                    String errCode = errRes.getErrCode();
                    // getErrorBill throws if the reported id is not among useBillList.
                    BillApply errorBill = getErrorBill(errRes.getId(), useBillList);
                    // Default message is the bill number and raw code; the two known codes below
                    // replace it with a localized text.
                    String humanErrMsg = errorBill.getBillNo() + ":" + errCode;
                    if ("UN_COVER".equals(errCode)) {
                        // For UN_COVER the entry result data carries the date that no quota could
                        // cover, under the unCoverDate key.
                        Map<String, Object> errEntryRetData = errRes.getErrEntryRetData();
                        humanErrMsg = ResManager.loadKDString(
                                "单据[编码=%1$s]所申请的日期[%2$s]无可用额度。",
                                "QTDurationDeductionEvaluator_11", "wtc-wtes-business",
                                new Object[] {
                                        errorBill.getBillNo(),
                                        WTCInteDateUtil.formatDateBySysTzAndUserFmt(
                                                (Date) errEntryRetData.get("unCoverDate"))});
                    } else if ("ENTRY_APPLY_NEGATIVE".equals(errCode)) {
                        humanErrMsg = ResManager.loadKDString(
                                "%1$s时长为负值，无法进行时长扣减。",
                                "QTDurationDeductionEvaluator_12", "wtc-wtes-business",
                                new Object[] {errorBill.getBillNo()});
                    }
                    // This throw is caught below, so a failed deduction also discards the runtime.
                    throw new KDBizException(humanErrMsg);
                }
                // Bills are registered as dirty only after the whole batch deducted without error.
                runtime.addDirtyBillApplyPackage(useBillList);

                // Only lines referenced by the bill deals are re-evaluated; untouched lines get no
                // rule matching and produce no item values.
                Set<Long> updateLineDataIds = QuotaContextUtil.getBillDeductionQTLinedetails(runtime, allBillDeal);

                List<QTLineDetail> needMatchLines = allLine.stream()
                        .filter(qtLineDetail -> updateLineDataIds.contains(qtLineDetail.getBid()))
                        .collect(Collectors.toList());

                Map<Long, QTCalRule> line2CalRuleMap = matchQTCalRule(needMatchLines, context);
                // The line-to-rule map is stored per file business id in the deduct environment so
                // later steps can reuse the matching.
                deductEnv.putLineRuleMap(attFileBoId, line2CalRuleMap);

                AttItemSpecData attItemSpecData = context.getInitParamMust("ATT_ITEM_SPEC", AttItemSpecData.class);
                List<QuotaAttItemValue> res = WTCCollections.modifiableEmptyList();
                for (QTLineDetail line : needMatchLines) {
                    // This conversion resolves the date the same way as matchQTCalRule. The
                    // resulting date picks the config versions and item specs for the items built
                    // below.
                    LocalDate lineEndDate = WTCDateUtils.toLocalDate(line.getGenEndDate(), context.getZoneId());
                    if (QuotaContextUtil.getAttFileModle(context, lineEndDate) == null) {
                        lineEndDate = WTCDateUtils.toLocalDate(
                                context.getAttSubjectEntry().getCurrentChainAttFileInfo().getEndDate(), context.getZoneId());
                    }

                    QTCalRule matchedRule = line2CalRuleMap.get(line.getBid());
                    if (matchedRule == null) {
                        throw new KDBizException(ResManager.loadKDString("无法根据定额明细[编码=%1$s]的生成结束日期[%2$s]找到定额规则-计算规则。",
                                "QTDurationDeductionEvaluator_9", "wtc-wtes-business",
                                new Object[] {line.getNumber(), lineEndDate}));
                    }

                    // Each line always yields a usable item. Freeze, used and invalid items are
                    // added only when their values are non-zero, so res holds them per line in
                    // this order.
                    genUsableItem(deductEnv, attItemSpecData, line, lineEndDate, matchedRule, res);
                    genFreezeItem(attItemSpecData, line, lineEndDate, matchedRule, res);
                    genUseDataNode(attItemSpecData, line, lineEndDate, matchedRule, res);
                    genInvalidItem(attItemSpecData, line, lineEndDate, matchedRule, res);
                }

                return QuotaDataResultStd.success(res);
            } catch (Exception exp) {
                // Marks the runtime discarded and stores the message so it is not used as a valid
                // result; the original exception is then rethrown unchanged.
                runtime.discard();
                runtime.setDiscardStr(exp.getMessage());
                throw exp;
            }
        } else {
            return QTDeductEvaluatorHelper.evacuation(context, dataNodes);
        }
    }

    /**
     * Adds an INVALID_VALUE_ITEM only for a non-zero invalid value. Its item spec comes from the
     * use config's useDuration item at the line end date, the same spec the used item takes, so
     * only the item type separates the two. The evaluation rule points at the use config under the
     * wtp_qtuseconfig entity.
     */
    private void genInvalidItem(AttItemSpecData attItemSpecData, QTLineDetail line, LocalDate lineEndDate, QTCalRule matchedRule, List<QuotaAttItemValue> res) {
        if (CheckUtils.isNonZero(line.getInvalidValue())) {
            QTUseConfig useConfig = matchedRule.getUseConfig().getVersionByDate(lineEndDate);
            AttItemSpec invalidItemSpec = attItemSpecData.getByBidAndDate(useConfig.getUseDuration(), lineEndDate);

            QuotaAttItemInstance attItemInstance = new QuotaAttItemInstance(line.getBid(), invalidItemSpec,
                    line.getInvalidValue(), AttitemUnitEnum.of(invalidItemSpec.getUnit()), QuotaAttItemType.INVALID_VALUE_ITEM,
                    QuotaDetailType.of(line.getSource()), line.getQtTypeId(),
                    line.getpCycleId(), line.getPeriodNum(), " ", line.getGenStartDate(), line.getGenEndDate(),
                    line.getUseStartDate(), line.getUseEndDate(), line.getCrossStartdate(), line.getCrossEnddate());
            attItemInstance.setStatus(QuotaAttItemStatus.of(line.getBusstatus()));
            attItemInstance.setAttFileVId(line.getAttFileVid());
            attItemInstance.setAttFileBoId(line.getAttFileBoId());

            final QuotaAttItemValue temp = QuotaAttItemValue.builder()
                    .attItemInstance(attItemInstance)
                    .matchedRule(matchedRule)
                    .evaluationRule(EvaluationRuleModel.of(useConfig.getId(),
                            "wtp_qtuseconfig"))
                    .build();
            res.add(temp);
        }
    }

    /**
     * Adds a USING item only for a non-zero used value. The spec is the use config's useDuration
     * item at the line end date, and the evaluation rule is the use config.
     */
    private void genUseDataNode(AttItemSpecData attItemSpecData, QTLineDetail line, LocalDate lineEndDate, QTCalRule matchedRule, List<QuotaAttItemValue> res) {
        if (CheckUtils.isNonZero(line.getUsedValue())) {
            QTUseConfig useConfig = matchedRule.getUseConfig().getVersionByDate(lineEndDate);
            AttItemSpec usedItemSpec = attItemSpecData.getByBidAndDate(useConfig.getUseDuration(), lineEndDate);
            QuotaAttItemInstance attItemInstance = new QuotaAttItemInstance(line.getBid(), usedItemSpec, line.getUsedValue(),
                    AttitemUnitEnum.of(usedItemSpec.getUnit()), QuotaAttItemType.USING,
                    QuotaDetailType.of(line.getSource()), line.getQtTypeId(),
                    line.getpCycleId(), line.getPeriodNum(), " ", line.getGenStartDate(), line.getGenEndDate(),
                    line.getUseStartDate(), line.getUseEndDate(), line.getCrossStartdate(), line.getCrossEnddate());
            attItemInstance.setStatus(QuotaAttItemStatus.of(line.getBusstatus()));
            attItemInstance.setAttFileVId(line.getAttFileVid());
            attItemInstance.setAttFileBoId(line.getAttFileBoId());

            final QuotaAttItemValue temp = QuotaAttItemValue.builder()
                    .attItemInstance(attItemInstance)
                    .matchedRule(matchedRule)
                    .evaluationRule(EvaluationRuleModel.of(useConfig.getId(),
                            "wtp_qtuseconfig"))
                    .build();
            res.add(temp);
        }
    }


    /**
     * Adds a FREEZE item only for a non-zero freeze value. Its spec comes from the use config's
     * freeze item, not useDuration, and the evaluation rule is the use config.
     */
    private void genFreezeItem(AttItemSpecData attItemSpecData, QTLineDetail line, LocalDate lineEndDate, QTCalRule matchedRule, List<QuotaAttItemValue> res) {
        if (CheckUtils.isNonZero(line.getFreezeValue())) {
            QTUseConfig useConfig = matchedRule.getUseConfig().getVersionByDate(lineEndDate);
            AttItemSpec freeItemSpec = attItemSpecData.getByBidAndDate(useConfig.getFreeze(), lineEndDate);
            QuotaAttItemInstance attItemInstance = new QuotaAttItemInstance(line.getBid(), freeItemSpec, line.getFreezeValue(),
                    AttitemUnitEnum.of(freeItemSpec.getUnit()), QuotaAttItemType.FREEZE,
                    QuotaDetailType.of(line.getSource()), line.getQtTypeId(),
                    line.getpCycleId(), line.getPeriodNum(), " ", line.getGenStartDate(), line.getGenEndDate(),
                    line.getUseStartDate(), line.getUseEndDate(), line.getCrossStartdate(), line.getCrossEnddate());
            attItemInstance.setStatus(QuotaAttItemStatus.of(line.getBusstatus()));
            attItemInstance.setAttFileVId(line.getAttFileVid());
            attItemInstance.setAttFileBoId(line.getAttFileBoId());

            final QuotaAttItemValue temp = QuotaAttItemValue.builder()
                    .attItemInstance(attItemInstance)
                    .matchedRule(matchedRule)
                    .evaluationRule(EvaluationRuleModel.of(useConfig.getId(),
                            "wtp_qtuseconfig"))
                    .build();
            res.add(temp);
        }
    }

    /**
     * Always adds an AVAILABLE item, even for a zero usable value. The line's usable item version
     * id is resolved to a business id through the deduct environment. A result of 0 means it could
     * not be resolved, and a missing spec at the line end date raises the same error. Unlike the
     * other items, the evaluation rule is the generation config under the wtp_qtgenconfig entity.
     */
    private void genUsableItem(DeductEnv deductEnv, AttItemSpecData attItemSpecData, QTLineDetail line, LocalDate lineEndDate, QTCalRule matchedRule, List<QuotaAttItemValue> res) {
        QTGenConfig genConfig = matchedRule.getGenConfig().getVersionByDate(lineEndDate);
        long itemBoIdByVid = deductEnv.getItemBoIdByVid(line.getUsableValueAttItemVid());
        if (itemBoIdByVid == 0) {
            throw new KDBizException(ResManager.loadKDString("定额明细可用项目为空，无法执行扣减。",
                    "QTDurationDeductionEvaluator_13", "wtc-wtes-business", new Object[]{}));
        }
        AttItemSpec usableItemSpec = attItemSpecData.getByBidAndDate(itemBoIdByVid, lineEndDate);
        if (usableItemSpec == null) {
            throw new KDBizException(ResManager.loadKDString("定额明细可用项目为空，无法执行扣减。",
                    "QTDurationDeductionEvaluator_13", "wtc-wtes-business", new Object[]{}));
        }
        QuotaAttItemInstance attItemInstance = new QuotaAttItemInstance(line.getBid(), usableItemSpec, line.getUsableValue(),
                AttitemUnitEnum.of(usableItemSpec.getUnit()), QuotaAttItemType.AVAILABLE,
                QuotaDetailType.of(line.getSource()), line.getQtTypeId(), line.getpCycleId(),
                line.getPeriodNum(), " ", line.getGenStartDate(), line.getGenEndDate(),
                line.getUseStartDate(), line.getUseEndDate(), line.getCrossStartdate(), line.getCrossEnddate());
        attItemInstance.setStatus(QuotaAttItemStatus.of(line.getBusstatus()));
        attItemInstance.setAttFileVId(line.getAttFileVid());
        attItemInstance.setAttFileBoId(line.getAttFileBoId());

        final QuotaAttItemValue usableDataNode = QuotaAttItemValue.builder()
                .attItemInstance(attItemInstance)
                .matchedRule(matchedRule)
                .evaluationRule(EvaluationRuleModel.of(genConfig.getId(),
                        "wtp_qtgenconfig"))
                .build();
        res.add(usableDataNode);
    }

    /**
     * Linear search by id; throws rather than returning null, so callers never need a null check.
     */
    private BillApply getErrorBill(long id, List<BillApply> useBillList) {
        for (BillApply billApply : useBillList) {
            if (id == billApply.getId()) {
                return billApply;
            }
        }
        throw new KDBizException("can not get bill by id:" + id);
    }

    /**
     * Removes duplicate bill deals for bills the environment flags as having repeats. Only the
     * first deal per bill, in sameBoBillDeal order, is kept. For example, bill 7 with deals [101,
     * 102, 103] keeps 101 and removes 102 and 103. The caller's list is changed in place. The
     * removed deals that appear in the file's repair-line list are refunded against the runtime,
     * and their ids are queued on the runtime for deletion.
     */
    private void repairRepeatBillDeal(QTRuntime runtime, DeductEnv deductEnv, List<QTLineDetail> sameBoLine, List<QTBillDeal> sameBoBillDeal) {
        // Nothing to do when no bill in the environment has repeated deals.
        if (WTCCollections.isEmpty(deductEnv.getBillSetExistRepeatBillDeal())) {
            return;
        }

        Map<Long, List<Long>> repeatBillDealIdMap = WTCCollections.modifiableEmptyMap();
        Set<Long> needRepairLineIdSet = WTCCollections.modifiableEmptySet();
        // 收集重复单据处理的id及其关联的定额明细
        for (QTBillDeal billDeal : sameBoBillDeal) {
            if (deductEnv.existRepeatBillDeal(billDeal.getBillId())) {
                // Deal ids are grouped per bill in list order, so index 0 of each list is the deal
                // that survives.
                repeatBillDealIdMap.computeIfAbsent(billDeal.getBillId(), key -> WTCCollections.modifiableEmptyList()).add(billDeal.getId());

                // Collects the quota line ids referenced by this deal's entry details, skipping 0,
                // which marks details without a line.
                Set<Long> occurRepeatBDLine = billDeal.getEntryDealList().stream()
                        .flatMap(ele -> ele.getDetailList().stream())
                        .map(QTBillEntryDealDetail::getQtSummaryDetailId)
                        .filter(ele -> ele != 0)
                        .collect(Collectors.toSet());
                needRepairLineIdSet.addAll(occurRepeatBDLine);
            }
        }

        // Returns when none of this file's deals belong to a flagged bill, even though other files
        // may have repeats.
        if (WTCCollections.isEmpty(repeatBillDealIdMap)) {
            return;
        }

        LOG.warn("QTDurationDeductionEvaluator detected repeatBillDeal:%s",
                repeatBillDealIdMap);
        // 每张单据保留第一条单据处理，其余移除
        Set<Long> needRemoveBillDealIdSet = WTCCollections.modifiableEmptySet();
        for (List<Long> billDealIdList : repeatBillDealIdMap.values()) {
            // Starts at index 1 so the first deal of each bill is kept.
            for (int i = 1; i < billDealIdList.size(); i++) {
                needRemoveBillDealIdSet.add(billDealIdList.get(i));
            }
        }
        sameBoBillDeal.removeIf(repairBillDeal -> needRemoveBillDealIdSet.contains(repairBillDeal.getId()));

        Map<Long, QTLineDetail> needRepairLineMap = WTCCollections.modifiableEmptyMap();
        for (QTLineDetail line : sameBoLine) {
            if (needRepairLineIdSet.contains(line.getBid())) {
                needRepairLineMap.put(line.getBid(), line);
            }
        }

        // The repair-line deals for this file are split. Deals being removed are refunded via
        // batchRefundBillDeal, and they are also dropped from the list returned by the
        // environment.
        List<QTBillDeal> repairLineBDList = deductEnv.getRepairLineBDByFileBoId(runtime.getAttFileBoId());
        List<QTBillDeal> needRepairLineBDList = repairLineBDList.stream()
                .filter(repairBillDeal -> needRemoveBillDealIdSet.contains(repairBillDeal.getId()))
                .collect(Collectors.toList());
        repairLineBDList.removeIf(repairBillDeal -> needRemoveBillDealIdSet.contains(repairBillDeal.getId()));

        QTDeductService.batchRefundBillDeal(needRepairLineBDList, runtime);
        // Removed deal ids go to the runtime's pending-delete set.
        runtime.getWaitDelBillDealPk().addAll(needRemoveBillDealIdSet);
    }
}
