/*
 * Converts quota line details' overdraft figures into attendance-item value nodes along one of two
 * paths chosen by the request's account mode. In deduct-chain mode it ignores the incoming data
 * nodes and builds fresh can-overdraw and overdrawn nodes from the line details that bill
 * deductions touched, each tied to a dated overdraw configuration. Otherwise it copies existing
 * overdraw-available leaf nodes per line, re-specs the copies as can-overdraw and overdrawn items,
 * and adds copies of available leaf nodes for lines with business status "0", first passing those
 * copies to an extension plugin hook. Both paths return a success result, and the second returns
 * an exclusion warning when nodes or lines are missing.
 */
package kd.wtc.wtes.business.quota.executor.overdraft;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.CollectionUtils;
import kd.sdk.wtc.wtes.business.qte.executor.QuotaDetail;
import kd.sdk.wtc.wtes.business.qte.executor.QuotaDetailUseable;
import kd.wtc.wtbs.business.util.QTAccountModeHelper;
import kd.wtc.wtbs.common.enums.AttitemUnitEnum;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtes.business.core.VScope;
import kd.wtc.wtes.business.model.AttFileCabinet;
import kd.wtc.wtes.business.model.AttFileModel;
import kd.wtc.wtes.business.model.AttItemSpec;
import kd.wtc.wtes.business.model.AttItemSpecData;
import kd.wtc.wtes.business.model.EvaluationRuleModel;
import kd.wtc.wtes.business.model.rlqt.QTCalRule;
import kd.wtc.wtes.business.model.rlqt.QTOverDraw;
import kd.wtc.wtes.business.quota.QuotaMsgLevel;
import kd.wtc.wtes.business.quota.datanode.QuotaAttItemValue;
import kd.wtc.wtes.business.quota.datanode.QuotaAttItemValueStd;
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
import kd.wtc.wtes.business.quota.std.QuotaMessageStd;
import kd.wtc.wtes.business.quota.util.QteGenExtPluginUtils;
import kd.wtc.wtes.business.quota.util.QuotaContextUtil;
import kd.wtc.wtp.business.cumulate.calculate.util.CheckUtils;
import kd.wtc.wtp.business.cumulate.trading.QTRuntime;
import kd.wtc.wtp.business.cumulate.trading.model.QTBillDeal;
import kd.wtc.wtp.business.cumulate.trading.model.QTLineDetail;

/**
 * @Description 根据已透更新时长
 */
public class QTOverdraftHandleEvaluator implements QuotaEvaluatorStd {

    private static final Log LOG = LogFactory.getLog(QTOverdraftHandleEvaluator.class);

    @Override
    public QuotaDataResultStd doEvaluate(QuotaContextStd context) {
        // Hands on every data node in the context, so both entry points share the same logic.
        return this.doEvaluate(context, context.getAllDataNodes());
    }

    @Override
    public QuotaDataResultStd doEvaluate(QuotaContextStd context,  List<QuotaDataNodeStd> dataNodes) {

        // In deduct-chain mode the dataNodes argument is never read and nodes are built only from
        // the DeductEnv and runtime cache for this attendance file.
        if (QTAccountModeHelper.isDeductChain(context.getRequest().getAccountMode())) {
            AttFileModel attFileModel = QuotaContextUtil.getAttFileModle(context);
            long attFileBoId = attFileModel.getBid();
            AttItemSpecData attItemSpecData = context.getInitParamMust("ATT_ITEM_SPEC", AttItemSpecData.class);

            // 根据抵扣更新的情况 可抵扣时长 需要计算已占用还是需要新增的内容
            DeductEnv deductEnv = (DeductEnv) context.getInitParam("QT_DEDUCT_CHAIN_EVN");
            List<QTLineDetail> allLine = deductEnv.getLineDetailByFileBoId(attFileBoId);
            Map<Long, QTCalRule> line2CalRuleMap = deductEnv.handOverLineRuleMap(attFileBoId);

            QuotaRunTimeCache quotaRunTimeCache = (QuotaRunTimeCache) context.getInitParam("QT_RUN_TIME_CACHE");
            // The runtime for this attendance file is needed to work out which line details the
            // bill deductions affected.
            QTRuntime runtime = quotaRunTimeCache.getRunTimeByAttFileBoId(attFileBoId);

            List<QTBillDeal> allBillDeal = deductEnv.handOverBillDealListByFileBoId(attFileBoId);
            // Only lines whose ids are in this set get nodes, so a line untouched by any bill
            // deduction produces nothing even if it carries overdraft values.
            Set<Long>updateLineDataIds = QuotaContextUtil.getBillDeductionQTLinedetails(runtime,allBillDeal);

            List<QTLineDetail> needMatchLines = allLine.stream()
                    .filter(qtLineDetail -> updateLineDataIds.contains(qtLineDetail.getBid()))
                    .collect(Collectors.toList());

            List<QuotaAttItemValue> res = WTCCollections.modifiableEmptyList();
            for (QTLineDetail line : needMatchLines) {
                // Lines whose own overdraft value fails the CheckUtils non-zero check are skipped
                // before any rule lookup, so they never cause the missing-rule exception below.
                if (!CheckUtils.isNonZeroNullAble(line.getOwnOdValue())) {
                    continue;
                }
                // The generation end date selects both the overdraw configuration version and the
                // item spec versions for this line.
                LocalDate lineEndDate = WTCDateUtils.toLocalDate(line.getGenEndDate());
                QTCalRule matchedRule = line2CalRuleMap.get(line.getBid());
                // A missing rule aborts the whole evaluation rather than skipping the line, and
                // the message carries the line number and end date.
                if (matchedRule == null) {
                    throw new KDBizException(ResManager.loadKDString(
                            "无法根据定额明细[编码=%1$s]的生成结束日期[%2$s]找到定额规则-计算规则。",
                            "QTDurationDeductionEvaluator_9", "wtc-wtes-business",
                            new Object[] {line.getNumber(), lineEndDate }));
                }
                QTOverDraw  overConfig  = (QTOverDraw) matchedRule.getOverDraw().getVersionByDate(lineEndDate);

                // 可透支量
                genCanBeOdItem(attItemSpecData, res, line, lineEndDate, matchedRule, overConfig);

                // 已透支量
                genUsedOdItem(attItemSpecData, res, line, lineEndDate, matchedRule, overConfig);
            }

            // Returns success even when no line qualified, in which case the list is empty.
            return QuotaDataResultStd.success(res);
        }
            
        //抵扣方式非抵扣链 走原逻辑
        if (CollectionUtils.isEmpty(dataNodes)) {
            return QuotaDataResultStd.exclusion(
                new QuotaMessageStd(QuotaMsgLevel.WARNING, "QTDurationDeductionEvaluator not found dataNodes"));
        }
        // Every node must be a QuotaAttItemValueStd, otherwise the cast throws ClassCastException.
        List<QuotaAttItemValueStd> allAttStd = dataNodes.stream().map(QuotaAttItemValueStd.class::cast).collect(Collectors.toList());

        context.getCircleRestVo();
        // In this path item spec versions are chosen by the chain date, not by each line's end
        // date as in the deduct-chain path.
        LocalDate chainDate = context.getChainDate();
        AttFileCabinet attFileCabinet = (AttFileCabinet) context.getInitParam("ATT_FILE");
        AttFileModel attFileModel = QuotaContextUtil.getAttFileModle(context);
        long attFileBoId = attFileModel.getBid();
        long quotaTypeId = context.getQuotaTypeId();

        //定额
        List<QTLineDetail> qtLineDetails =
                (List<QTLineDetail>)context.getVariable(context.getCurDetailLogicKey().getIndexKey(), VScope.LINE);

        // With no line details in the line-scoped variable there is nothing to match, so the
        // evaluator reports an exclusion warning instead of a result.
        if(WTCCollections.isEmpty(qtLineDetails)){
            LOG.warn("QTOverdraftHandleEvaluator not found qtLineDetails");
            return QuotaDataResultStd.exclusion(
                new QuotaMessageStd(QuotaMsgLevel.WARNING, "QTDurationDeductionEvaluator not found qtLineDetails"));
        }

        // Only leaf overdraw-available nodes can act as parents; they are matched to lines by
        // their quota detail id.
        List<QuotaAttItemValueStd> overDraftAvailableStd = allAttStd.stream()
                .filter(dataNode -> dataNode.isLeaf()
                        && QuotaAttItemType.OVERDRAW_AVAILABLE == dataNode.getAttItemInstance().getQuotaAttItemType())
                .collect(Collectors.toList());

        AttItemSpecData attItemSpecData = context.getInitParamMust("ATT_ITEM_SPEC", AttItemSpecData.class);
        List<QuotaAttItemValue> resItemValue = Lists.newArrayListWithCapacity(10);
        // 执行透支动作，用剩余来透支职住
        // 遍历定额明细，找出透支了的时长（已透支不为零） 按照定额明细的ID去匹配 可透支项目的匹配的父节点
        for (QTLineDetail applyRe : qtLineDetails) {
            // Carry-down lines and lines with null or zero used overdraft are skipped; isZero uses
            // compareTo, so a value of 0.00 counts as zero.
            if (QuotaContextUtil.isCarryDown(applyRe, context) || isZero(applyRe.getUseOdValue())) {
                continue;
            }
            // 透支匹配的父结点，用于生成子节点
            List<QuotaAttItemValueStd> overDraftAvailableParent = overDraftAvailableStd.stream()
                    .filter(std -> applyRe.getBid() == std.getAttItemInstance().getQtDetailId().longValue())
                    .collect(Collectors.toList());
            // A line with used overdraft but no overdraw-available node carrying its id is treated
            // as a business error.
            if (CollectionUtils.isEmpty(overDraftAvailableParent)) {
                throw new KDBizException(ResManager.loadKDString("没有透支项目，不能发生已透。",
                        "QTOverdraftHandleEvaluator_0", "wtc-wtes-business", new Object[] {}));
            }

            // 可透支
            QuotaAttItemValue canOdAttItemValue = overDraftAvailableParent.get(0).unwrapAndCopy();
            QuotaAttItemInstance attItemInstance = canOdAttItemValue.getAttItemInstance();
            QTCalRule qtCalRule = (QTCalRule)canOdAttItemValue.getMatchedRule();
            // The overdraw version is picked by the instance's org end day, and its can-overdraw
            // field holds the item spec id resolved on the next lines.
            QTOverDraw overDraw = (QTOverDraw) qtCalRule.getOverDraw().getVersionByDate(attItemInstance.getOrgEndDay());

            long canOdValue = overDraw.getCanOdValue();
            AttItemSpec canOdItemSpec = attItemSpecData.getByBidAndDate(canOdValue, chainDate);
            // The copied value is replaced by the line's can-be-overdrawn value, so the parent's
            // original amount is not kept on this node.
            attItemInstance.setItemValue(applyRe.getCanBeOdValue());
            attItemInstance.setAttItemSpec(canOdItemSpec);
            attItemInstance.setUntil(AttitemUnitEnum.of(canOdItemSpec.getUnit()));
            attItemInstance.setQuotaAttItemType(QuotaAttItemType.OVERDRAW_AVAILABLE);
            canOdAttItemValue.setParentDataNodes(overDraftAvailableParent.stream().map(QuotaDataNodeStd.class::cast).collect(Collectors.toList()));
            resItemValue.add(canOdAttItemValue);

            // 已透支
            long overOdValue = overDraw.getOverTimeAttItem();
            // A second copy from the same parent becomes the overdrawn node; no parent nodes are
            // set on it here, unlike the can-overdraw copy.
            QuotaAttItemValue overOdAttItemValue = overDraftAvailableParent.get(0).unwrapAndCopy();
            QuotaAttItemInstance overAttItemInstance = overOdAttItemValue.getAttItemInstance();
            AttItemSpec overItemSpec = attItemSpecData.getByBidAndDate(overOdValue, chainDate);
            // Holds the line's used overdraft value under the item spec named by the overdraw
            // config's overtime item.
            overAttItemInstance.setItemValue(applyRe.getUseOdValue());
            overAttItemInstance.setAttItemSpec(overItemSpec);
            overAttItemInstance.setUntil(AttitemUnitEnum.of(overItemSpec.getUnit()));
            overAttItemInstance.setQuotaAttItemType(QuotaAttItemType.OVERDRAWN);
            resItemValue.add(overOdAttItemValue);
        }
        // 变更剩余节点
        List<Long> qtEffectLineIds = qtLineDetails.stream().filter(detail -> "0".equals(detail.getBusstatus())).map(QTLineDetail::getBid).collect(Collectors.toList());
        List<QuotaAttItemValue> availableStdItems = allAttStd.stream()
                .filter(dataNode -> dataNode.isLeaf() && QuotaAttItemType.AVAILABLE == dataNode.getAttItemInstance().getQuotaAttItemType())
                // 只保留业务状态为"0"的定额明细行
                .filter(dataNode -> qtEffectLineIds.contains(dataNode.getAttItemInstance().getQtDetailId()))
                .map(std -> {
                    // Each copy points back to its source node as its only parent and loses the
                    // source's evaluation rule.
                    QuotaAttItemValue quotaAttItemValue = std.unwrapAndCopy();
                    quotaAttItemValue.setParentDataNodes(Lists.newArrayList(new QuotaDataNodeStd[] {std}));
                    quotaAttItemValue.resetEvaluationRule(EvaluationRuleModel.empty());
                    return quotaAttItemValue;
                }).collect(Collectors.toList());
        // 交给扩展插件处理可用定额
        QteGenExtPluginUtils.afterDoEvalua(context, availableStdItems, "detailAdjustuseable", QTOverdraftHandleEvaluator::buildQuotaDetail);

        // Result order is the can-overdraw and overdrawn pair for each line in line order,
        // followed by the available copies.
        resItemValue.addAll(availableStdItems);
        return QuotaDataResultStd.success(resItemValue);
    }

    /**
     * Adds an overdrawn node to res only when the line's used overdraft value passes the
     * CheckUtils non-zero check; otherwise res is left unchanged.
     */
    private void genUsedOdItem(AttItemSpecData attItemSpecData, List<QuotaAttItemValue> res,
                                  QTLineDetail line, LocalDate lineEndDate,
                                  QTCalRule matchedRule, QTOverDraw overConfig) {
        if (CheckUtils.isNonZeroNullAble(line.getUseOdValue())) {
            // The item spec comes from the overdraw config's overtime item id at the line end
            // date.
            AttItemSpec useOdItemSpec = attItemSpecData.getByBidAndDate(overConfig.getOverTimeAttItem(), lineEndDate);
            QuotaAttItemInstance attItemInstance =
                    new QuotaAttItemInstance(line.getBid(), useOdItemSpec, line.getUseOdValue(),
                            AttitemUnitEnum.of(useOdItemSpec.getUnit()), QuotaAttItemType.OVERDRAWN,
                            QuotaDetailType.of(line.getSource()), line.getQtTypeId(), line.getpCycleId(),
                            line.getPeriodNum(), " ", line.getGenStartDate(), line.getGenEndDate(),
                            line.getUseStartDate(), line.getUseEndDate(), line.getCrossStartdate(), line.getCrossEnddate());
            // Status, file version and file business id are copied from the line because the
            // constructor does not take them.
            attItemInstance.setStatus(QuotaAttItemStatus.of(line.getBusstatus()));
            attItemInstance.setAttFileVId(line.getAttFileVid());
            attItemInstance.setAttFileBoId(line.getAttFileBoId());
            // The evaluation rule records the overdraw config id under "wtp_qtoverdraw", while the
            // matched rule is the calculation rule found for the line.
            QuotaAttItemValue useOdDataNode = QuotaAttItemValue.builder()
                    .attItemInstance(attItemInstance)
                    .matchedRule(matchedRule)
                    .evaluationRule(EvaluationRuleModel.of(overConfig.getId(), "wtp_qtoverdraw"))
                    .build();
            res.add(useOdDataNode);
        }
    }

    /**
     * Mirror of genUsedOdItem for the can-be-overdrawn value: same guard and fields, but the spec
     * comes from the can-overdraw item id and the type is OVERDRAW_AVAILABLE.
     */
    private void genCanBeOdItem(AttItemSpecData attItemSpecData, List<QuotaAttItemValue> res,
                                  QTLineDetail line, LocalDate lineEndDate,
                                QTCalRule matchedRule, QTOverDraw overConfig) {
        if (CheckUtils.isNonZeroNullAble(line.getCanBeOdValue())) {
            AttItemSpec canOdItemSpec = attItemSpecData.getByBidAndDate(overConfig.getCanOdValue(), lineEndDate);
            QuotaAttItemInstance attItemInstance =
                    new QuotaAttItemInstance(line.getBid(), canOdItemSpec, line.getCanBeOdValue(),
                            AttitemUnitEnum.of(canOdItemSpec.getUnit()),
                            QuotaAttItemType.OVERDRAW_AVAILABLE, QuotaDetailType.of(line.getSource()),
                            line.getQtTypeId(), line.getpCycleId(), line.getPeriodNum(), " ",
                            line.getGenStartDate(), line.getGenEndDate(), line.getUseStartDate(),
                            line.getUseEndDate(), line.getCrossStartdate(), line.getCrossEnddate());
            attItemInstance.setStatus(QuotaAttItemStatus.of(line.getBusstatus()));
            attItemInstance.setAttFileVId(line.getAttFileVid());
            attItemInstance.setAttFileBoId(line.getAttFileBoId());
            QuotaAttItemValue canOdDataNode = QuotaAttItemValue.builder()
                    .attItemInstance(attItemInstance)
                    .matchedRule(matchedRule)
                    .evaluationRule(EvaluationRuleModel.of(overConfig.getId(), "wtp_qtoverdraw"))
                    .build();
            res.add(canOdDataNode);
        }
    }

    /**
     * Treats null as zero; compareTo ignores scale, so for example 0 and 0.000 both give true,
     * which BigDecimal.equals would not.
     */
    public boolean isZero(BigDecimal o1) {
        return null == o1 || BigDecimal.ZERO.compareTo(o1) == 0;
    }

    /**
     * Maps a line detail's ids, period, source, generated value, generation and use date ranges,
     * own and overdraft values and usable amount into a QuotaDetailUseable, stamped with the given
     * change date, for the extension hook.
     */
    public static QuotaDetail buildQuotaDetail(QTLineDetail qtLineDetail, Date changeDate) {
        QuotaDetailUseable quotaDetailUseable = new QuotaDetailUseable(qtLineDetail.getBid(), qtLineDetail.getAttFileVid(), qtLineDetail.getOrgId(),
                qtLineDetail.getQtTypeId(), qtLineDetail.getpCycleId(), qtLineDetail.getPeriodNum(),
                qtLineDetail.getSource(), qtLineDetail.getGenValue(), qtLineDetail.getGenStartDate(),
                qtLineDetail.getGenEndDate(), qtLineDetail.getUseStartDate(), qtLineDetail.getUseEndDate(),
                qtLineDetail.getOwnValue(), qtLineDetail.getOwnOdValue(), qtLineDetail.getUsableValue(),
                qtLineDetail.getCanBeOdValue(), changeDate);
        return quotaDetailUseable;
    }

}
