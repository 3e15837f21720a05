/*
 * Computes overdraft durations for quota calculation. Each leaf duration-enjoyment node among the
 * incoming data nodes is paired with the overdraft version of its calculation rule and with its
 * line detail, which comes from the LINE-scoped context variable. Settlement-sourced nodes reuse
 * the positive can-be-overdrawn value already on the line detail. Other nodes get either a fixed
 * value or a percentage of the node's item value, rounded by the overdraft rule. Each result
 * becomes an overdraft-available node, is written back to the line detail and gets a matching
 * overdraft-standard node, all collected in one shared list.
 */
package kd.wtc.wtes.business.quota.executor.overdraft;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.CollectionUtils;
import kd.sdk.wtc.wtes.business.qte.executor.QuotaDetail;
import kd.sdk.wtc.wtes.business.qte.executor.QuotaDetailOverdraw;
import kd.wtc.wtbs.common.enums.AttitemUnitEnum;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtes.business.core.VScope;
import kd.wtc.wtes.business.model.AttItemSpec;
import kd.wtc.wtes.business.model.AttItemSpecData;
import kd.wtc.wtes.business.model.EvaluationRuleModel;
import kd.wtc.wtes.business.model.rlqt.QTCalRule;
import kd.wtc.wtes.business.model.rlqt.QTOverDraw;
import kd.wtc.wtes.business.model.rlqt.qtenum.QTOverDrawTypeEnum;
import kd.wtc.wtes.business.quota.QuotaMsgLevel;
import kd.wtc.wtes.business.quota.datanode.QuotaAttItemValue;
import kd.wtc.wtes.business.quota.datanode.QuotaAttItemValueStd;
import kd.wtc.wtes.business.quota.model.QuotaAttItemInstance;
import kd.wtc.wtes.business.quota.model.QuotaAttItemType;
import kd.wtc.wtes.business.quota.model.QuotaDetailType;
import kd.wtc.wtes.business.quota.std.QuotaContextStd;
import kd.wtc.wtes.business.quota.std.QuotaDataNodeStd;
import kd.wtc.wtes.business.quota.std.QuotaDataResultStd;
import kd.wtc.wtes.business.quota.std.QuotaEvaluatorStd;
import kd.wtc.wtes.business.quota.std.QuotaMessageStd;
import kd.wtc.wtes.business.quota.util.QteGenExtPluginUtils;
import kd.wtc.wtes.business.quota.util.QuotaContextUtil;
import kd.wtc.wtp.business.cumulate.trading.model.QTLineDetail;

/**
 * 结合贴源层的间隔时长明细,
 * 如果有透支规则，计算可透支的补休商品时长
 */
public class QTOverdraftDurationEvaluator implements QuotaEvaluatorStd {

    /**
     * Every debug message is guarded by isDebugEnabled, so the string work is skipped when debug
     * logging is off.
     */
    private static final Log LOG = LogFactory.getLog(QTOverdraftDurationEvaluator.class);

    @Override
    public QuotaDataResultStd doEvaluate(QuotaContextStd context) {
        // Evaluates every data node the context holds by delegating to the two-argument overload.
        return doEvaluate(context, context.getAllDataNodes());
    }

    @Override
    public QuotaDataResultStd doEvaluate(QuotaContextStd contextStd, List<QuotaDataNodeStd> dataNodes) {
        if (LOG.isDebugEnabled()) {
            LOG.debug("QTOverdraftDurationEvaluator doEvaluate start");
        }
        // A null or empty node list ends the run with an exclusion result and a warning, not an
        // empty success.
        if (CollectionUtils.isEmpty(dataNodes)) {
            if (LOG.isDebugEnabled()) {
                LOG.debug("QTOverdraftDurationEvaluator not found dataNodes");
            }
            return QuotaDataResultStd.exclusion(
                    new QuotaMessageStd(QuotaMsgLevel.WARNING, "QTOverdraftDurationEvaluator not found dataNodes"));
        }
        // A single output list is shared by every processOverdraftDuration call, so nodes from all
        // enjoyment entries accumulate here in processing order.
        List<QuotaAttItemValue> quotaDataNodeList = new LinkedList<>();
        // Every node is cast to QuotaAttItemValueStd, so a node of any other type fails here with
        // a ClassCastException.
        List<QuotaAttItemValueStd> quotaAttStds = dataNodes.stream().map(QuotaAttItemValueStd.class::cast)
                .collect(Collectors.toList());
        //过滤出可用间隔时长明细
        List<QuotaAttItemValueStd> enjoyStds = new ArrayList<>(4);

        for (QuotaAttItemValueStd node : quotaAttStds) {
            QuotaAttItemInstance instance = node.getAttItemInstance();
            // Keeps only nodes whose instance is non-null, whose attendance item type code equals
            // DURATION_ENJOYMENT, and which are leaves; the comparison is by code, not by enum
            // identity.
            if (null != instance && instance.getQuotaAttItemType().code.equals(QuotaAttItemType.DURATION_ENJOYMENT.code)
                    && node.isLeaf()) {
                enjoyStds.add(node);
            }
        }
        // With no enjoyment node, nothing can be overdrawn, so the run is again excluded with a
        // warning.
        if (CollectionUtils.isEmpty(enjoyStds)) {
            if (LOG.isDebugEnabled()) {
                LOG.debug("QTOverdraftDurationEvaluator not found enjoy QuotaAttItemInstance");
            }
            return QuotaDataResultStd.exclusion(new QuotaMessageStd(QuotaMsgLevel.WARNING,
                    "QTOverdraftDurationEvaluator not found enjoy QuotaAttItemInstance"));
        }
        for (QuotaAttItemValueStd enjoy : enjoyStds) {
            processOverdraftDuration(enjoy, quotaDataNodeList, contextStd);
        }

        // Before returning, the produced nodes, the tag "over" and buildQuotaDetail (as the
        // builder of change records) are handed to the extension hook.
        QteGenExtPluginUtils.afterDoEvalua(contextStd, quotaDataNodeList, "over",
                QTOverdraftDurationEvaluator::buildQuotaDetail);
        return QuotaDataResultStd.success(quotaDataNodeList);
    }

    /**
     * 计算可透支间隔时长：可使用时长 * 透支规则 = 可透支补休商品时长, 结果按透支规则的舍入规则处理
     *
     * @param enjoy 当前上下文中生成的可用间隔时长明细
     * @param quotaDataNodeList 透支方案生成的可用可透支时长明细
     */
    private void processOverdraftDuration(QuotaAttItemValueStd enjoy, List<QuotaAttItemValue> quotaDataNodeList, QuotaContextStd contextStd) {

        // The matched rule is cast to QTCalRule; without it, or without an overdraft configuration
        // on it, the node is only logged and skipped.
        QuotaAttItemInstance enjoyInstance = enjoy.getAttItemInstance();
        QTCalRule qtCalRule = (QTCalRule) enjoy.getMatchedRule();
        String key = contextStd.getCurDetailLogicKey().getIndexKey();
        // The line details are read from the LINE-scope variable stored under the current detail
        // logic key's index key, and are shared with inherit and later updates.
        List<QTLineDetail> qtDetails = (List<QTLineDetail>) contextStd.getVariable(key, VScope.LINE);
        if (qtCalRule != null && qtCalRule.getOverDraw() != null) {
            //按组织结束日取透支规则版本
            QTOverDraw qtOverConfig = (QTOverDraw) qtCalRule.getOverDraw().getVersionByDate(enjoyInstance.getOrgEndDay());
            if (qtOverConfig == null) {
                if (LOG.isDebugEnabled()) {
                    LOG.debug("QTOverdraftDurationEvaluator not found OverDraw");
                }
                return;
            }
            AttItemSpecData attItemSpecData = contextStd.getInitParamMust("ATT_ITEM_SPEC", AttItemSpecData.class);
            //可透支补休商品
            AttItemSpec availableAttItemSpec = attItemSpecData.getByBidAndDate(qtOverConfig.getCanOdValue()
                    , contextStd.getChainDate());
            //间隔时长
            AttItemSpec stdAttItemSpec = attItemSpecData.getByBidAndDate(qtOverConfig.getOriOverAttItem()
                    , contextStd.getChainDate());
            long qtDetailId = enjoyInstance.getQtDetailId();
            QTLineDetail qtLineDetail = null;
            // Linear search by bid with no break, so if several line details share the bid, the
            // last one wins.
            for (QTLineDetail lineDetail : qtDetails) {
                if (lineDetail.getBid() == qtDetailId) {
                    qtLineDetail = lineDetail;
                }
            }
            if (qtLineDetail == null) {
                if (LOG.isDebugEnabled()) {
                    LOG.debug("QTOverdraftDurationEvaluator not found detail");
                }
                return;
            }
            BigDecimal roundResult;
            // Settlement-sourced entries reuse the stored overdraft value through inherit. Every
            // other source computes a new value through curGeng.
            if (QuotaDetailType.BO_SETTLEMENT == enjoyInstance.getSource()) {
                roundResult = inherit(qtOverConfig, enjoyInstance, qtDetails, qtCalRule, availableAttItemSpec, quotaDataNodeList);
            } else {
                roundResult = curGeng(qtOverConfig, enjoyInstance, contextStd, qtCalRule, availableAttItemSpec, quotaDataNodeList);
            }
            // 污染可用明细的字段
            if (roundResult == null) {
                return;
            }

            BigDecimal finalItemValue = roundResult;
            if (CollectionUtils.isEmpty(qtDetails)) {
                LOG.warn("QTOverdraftDurationEvaluator qtlineDetail is Null");
                return;
            }
            // Writing the value onto the shared line detail is what buildQuotaDetail later reports
            // as the can-be-overdrawn value.
            qtLineDetail.setCanBeOdValue(finalItemValue);
            // 已有透支明细时，生成透支标准间隔时长
            if (!WTCCollections.isEmpty(quotaDataNodeList)) {
                // The standard node reuses the rounded value but uses the original overdraft
                // item's spec and unit, and copies period, source and type identifiers from the
                // enjoyment instance.
                QuotaAttItemInstance stdInstance = new QuotaAttItemInstance(
                        qtDetailId,
                        stdAttItemSpec,
                        roundResult,
                        AttitemUnitEnum.of(stdAttItemSpec.getUnit()),
                        QuotaAttItemType.OVERDRAW_STANDARD,
                        enjoyInstance.getSource(),
                        enjoyInstance.getQttypeId(),
                        enjoyInstance.getPeriodcircleId(),
                        enjoyInstance.getPeriodNum(),
                        enjoyInstance.getPeriodAttribtion()
                );
                // Copies every date and attendance-file field from the enjoyment instance, so the
                // standard node covers the same generation and use windows.
                stdInstance.setGenStartDate(enjoyInstance.getGenStartDate());
                stdInstance.setGenEndDate(enjoyInstance.getGenEndDate());
                stdInstance.setUseStartDate(enjoyInstance.getUseStartDate());
                stdInstance.setUseEndDate(enjoyInstance.getUseEndDate());
                stdInstance.setChangeSatrt(enjoyInstance.getChangeSatrt());
                stdInstance.setChangeEnd(enjoyInstance.getChangeEnd());
                stdInstance.setOrgEndDay(enjoyInstance.getOrgEndDay());
                stdInstance.setAttFileVId(enjoyInstance.getAttFileVId());
                stdInstance.setAttFileBoId(enjoyInstance.getAttFileBoId());
                // The evaluation rule is tagged with the overdraft config id and "wtp_qtoverdraw",
                // the same tag used on the available node.
                QuotaAttItemValue quotaSdtAttItemValue = QuotaAttItemValue.builder()
                        .attItemInstance(stdInstance).matchedRule(enjoy.getMatchedRule()).evaluationRule(EvaluationRuleModel.of(qtOverConfig.getId(), "wtp_qtoverdraw")).build();
                // The own overdraft value is set equal to the can-be-overdrawn value;
                // buildQuotaDetail reports both.
                qtLineDetail.setOwnOdValue(finalItemValue);
                quotaDataNodeList.add(quotaSdtAttItemValue);
            }
        } else {
            if (LOG.isDebugEnabled()) {
                LOG.debug("QTOverdraftDurationEvaluator not found qtCalRule");
            }
        }
    }

    /**
     * 结转来源：沿用行明细中已有的可透支值，生成可透支间隔时长，不算可使用间隔时长
     */
    private BigDecimal inherit(QTOverDraw qtOverConfig, QuotaAttItemInstance enjoyInstance, List<QTLineDetail> qtDetails, QTCalRule qtCalRule,
                              AttItemSpec availableAttItemSpec, List<QuotaAttItemValue> quotaDataNodeList) {
        // Stays null unless a line detail with the same bid holds a value strictly greater than
        // zero. A zero or negative stored value yields null, and no node is produced.
        BigDecimal roundResult = null;
        long qtDetailId = enjoyInstance.getQtDetailId();
        for (QTLineDetail qtLineDetail: qtDetails) {
            // When several details share the bid and are positive, the last one's value is taken,
            // with no new rounding.
            if (qtLineDetail.getBid() == qtDetailId && BigDecimal.ZERO.compareTo(qtLineDetail.getCanBeOdValue()) < 0) {
                roundResult = qtLineDetail.getCanBeOdValue();
            }
        }
        if (roundResult == null) {
            return roundResult;
        }
        QuotaAttItemInstance instance = new QuotaAttItemInstance(
                qtDetailId,
                availableAttItemSpec,
                roundResult,
                AttitemUnitEnum.of(availableAttItemSpec.getUnit()),
                QuotaAttItemType.OVERDRAW_AVAILABLE,
                enjoyInstance.getSource(),
                enjoyInstance.getQttypeId(),
                enjoyInstance.getPeriodcircleId(),
                enjoyInstance.getPeriodNum(),
                enjoyInstance.getPeriodAttribtion()
        );
        // Change, organisation and attendance-file fields are copied before build; generation and
        // use dates are set on the built value below.
        instance.setChangeSatrt(enjoyInstance.getChangeSatrt());
        instance.setChangeEnd(enjoyInstance.getChangeEnd());
        instance.setOrgEndDay(enjoyInstance.getOrgEndDay());
        instance.setAttFileBoId(enjoyInstance.getAttFileBoId());
        instance.setAttFileVId(enjoyInstance.getAttFileVId());
        QuotaAttItemValue quotaAttItemValue = QuotaAttItemValue.builder()
               .attItemInstance(instance).matchedRule(qtCalRule).evaluationRule(EvaluationRuleModel.of(qtOverConfig.getId(), "wtp_qtoverdraw")).build();
        if (null != quotaAttItemValue) {
            quotaAttItemValue.getAttItemInstance().setGenStartDate(enjoyInstance.getGenStartDate());
            quotaAttItemValue.getAttItemInstance().setGenEndDate(enjoyInstance.getGenEndDate());
            quotaAttItemValue.getAttItemInstance().setUseStartDate(enjoyInstance.getUseStartDate());
            quotaAttItemValue.getAttItemInstance().setUseEndDate(enjoyInstance.getUseEndDate());
            // The inherited node is appended to the shared output list, which later guarantees the
            // caller adds a standard node.
            quotaDataNodeList.add(quotaAttItemValue);
        }
        return roundResult;
    }

    /**
     * 当前生成，需要生成可用的可透支间隔时长，不生成可使用的间隔时长
     */
    private BigDecimal curGeng(QTOverDraw qtOverConfig, QuotaAttItemInstance enjoyInstance, QuotaContextStd contextStd,
                              QTCalRule qtCalRule, AttItemSpec availableAttItemSpec, List<QuotaAttItemValue> quotaDataNodeList) {
        long qtDetailId = enjoyInstance.getQtDetailId();
        // One rounding rule id, from the overdraft version, serves both the fixed and the
        // percentage branch.
        long roundRuleId = qtOverConfig.getRoundRule();
        QuotaAttItemValue quotaAttItemValue = null;
        BigDecimal roundResult;
        // A fixed overdraft ignores the enjoyment value entirely: the configured fixed value is
        // rounded and used as is.
        if (QTOverDrawTypeEnum.OVER_FIX == qtOverConfig.getOverDrawType()) {
            //固定可透支时长,可透支值即配置的固定值
            roundResult = QuotaContextUtil.roundValue(contextStd, roundRuleId,
                    qtOverConfig.getFixValue());
            QuotaAttItemInstance instance = new QuotaAttItemInstance(
                    qtDetailId,
                    availableAttItemSpec,
                    roundResult,
                    AttitemUnitEnum.of(availableAttItemSpec.getUnit()),
                    QuotaAttItemType.OVERDRAW_AVAILABLE,
                    enjoyInstance.getSource(),
                    enjoyInstance.getQttypeId(),
                    enjoyInstance.getPeriodcircleId(),
                    enjoyInstance.getPeriodNum(),
                    enjoyInstance.getPeriodAttribtion()
            );
            instance.setChangeSatrt(enjoyInstance.getChangeSatrt());
            instance.setChangeEnd(enjoyInstance.getChangeEnd());
            instance.setOrgEndDay(enjoyInstance.getOrgEndDay());
            instance.setAttFileVId(enjoyInstance.getAttFileVId());
            instance.setAttFileBoId(enjoyInstance.getAttFileBoId());
            quotaAttItemValue = QuotaAttItemValue.builder()
                    .attItemInstance(instance).matchedRule(qtCalRule).evaluationRule(EvaluationRuleModel.of(qtOverConfig.getId(), "wtp_qtoverdraw")).build();
        } else {
            //按比例透支, 自行计算可透支值
            if (qtOverConfig.getPercentValue().compareTo(BigDecimal.ZERO) <= 0) {
                //非法配置 可透支比例必须大于零
                if (LOG.isDebugEnabled()) {
                    // Returning null here adds no node and leaves the line detail unchanged for
                    // this entry.
                    LOG.debug("QTOverdraftDurationEvaluator illegal overdraw value");
                }
                return null;
            }
            // The percentage is stored as a whole number, so the product is scaled by 0.01; for
            // example, an item value of 8 with a percentage of 50 gives 8 × 50 × 0.01 = 4.00
            // before rounding.
            BigDecimal amount = enjoyInstance.getItemValue()
                    .multiply(qtOverConfig.getPercentValue())
                    .multiply(BigDecimal.valueOf(0.01));
            // The raw amount goes through the context's rounding with the overdraft rule's
            // rounding rule, so the stored value may differ from the exact product.
            roundResult = QuotaContextUtil.roundValue(contextStd, roundRuleId,
                    amount);
            QuotaAttItemInstance instance = new QuotaAttItemInstance(
                    qtDetailId,
                    availableAttItemSpec,
                    roundResult,
                    AttitemUnitEnum.of(availableAttItemSpec.getUnit()),
                    QuotaAttItemType.OVERDRAW_AVAILABLE,
                    enjoyInstance.getSource(),
                    enjoyInstance.getQttypeId(),
                    enjoyInstance.getPeriodcircleId(),
                    enjoyInstance.getPeriodNum(),
                    enjoyInstance.getPeriodAttribtion()
            );
            instance.setChangeSatrt(enjoyInstance.getChangeSatrt());
            instance.setChangeEnd(enjoyInstance.getChangeEnd());
            instance.setOrgEndDay(enjoyInstance.getOrgEndDay());
            instance.setAttFileBoId(enjoyInstance.getAttFileBoId());
            instance.setAttFileVId(enjoyInstance.getAttFileVId());
            quotaAttItemValue = QuotaAttItemValue.builder()
                    .attItemInstance(instance).matchedRule(qtCalRule).evaluationRule(EvaluationRuleModel.of(qtOverConfig.getId(), "wtp_qtoverdraw")).build();
        }
        // Both branches assign a value before this point, so generation and use dates from the
        // enjoyment instance are always copied before the node is appended.
        if (null != quotaAttItemValue) {
            quotaAttItemValue.getAttItemInstance().setGenStartDate(enjoyInstance.getGenStartDate());
            quotaAttItemValue.getAttItemInstance().setGenEndDate(enjoyInstance.getGenEndDate());
            quotaAttItemValue.getAttItemInstance().setUseStartDate(enjoyInstance.getUseStartDate());
            quotaAttItemValue.getAttItemInstance().setUseEndDate(enjoyInstance.getUseEndDate());
            quotaDataNodeList.add(quotaAttItemValue);
        }
        return roundResult;
    }

    /**
     * 构建额度变更数据 生成记录
     *
     * @param lineDetail 额度层余额变动线对象
     * @param changeDate affectDate
     * @return QuotaDetail 额度变更数据
     */
    public static QuotaDetail buildQuotaDetail(QTLineDetail lineDetail, Date changeDate) {
        // Maps the line detail's bid, attendance file version, organisation, quota type, period
        // cycle and number, source, generated value, dates, own, own-overdraft, usable and
        // can-be-overdrawn values into an overdraw change record, stamped with the supplied change
        // date.
        QuotaDetail detailStandardGen = new QuotaDetailOverdraw(lineDetail.getBid(), lineDetail.getAttFileVid(),
                lineDetail.getOrgId(), lineDetail.getQtTypeId(),
                lineDetail.getpCycleId(), lineDetail.getPeriodNum(),
                lineDetail.getSource(),
                lineDetail.getGenValue(), lineDetail.getGenStartDate(), lineDetail.getGenEndDate(),
                lineDetail.getUseStartDate(), lineDetail.getUseEndDate(), lineDetail.getOwnValue(), lineDetail.getOwnOdValue(), lineDetail.getUsableValue(),
                lineDetail.getCanBeOdValue(), changeDate);
        return detailStandardGen;
    }

}
