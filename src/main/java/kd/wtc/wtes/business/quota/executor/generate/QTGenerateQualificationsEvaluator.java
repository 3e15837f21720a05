/*
 * Sets the owned duration of quota items by applying the qualification configured on their
 * calculation rule. From all data nodes it keeps leaf DURATION_ENJOYMENT items whose source is not
 * BO_SETTLEMENT. For each one it looks up the qualification version for the organisation end day
 * in the generation config entry of the item's detail. When checkCondition passes, it creates a
 * new node whose item value is what convertedValue returns; both methods come from
 * QTQualificationsEvaluator. That value is also stored as ownValue on matching line details in the
 * context, and the new nodes pass through the extension plugin hook before a success result.
 */
package kd.wtc.wtes.business.quota.executor.generate;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.sdk.wtc.wtes.business.qte.executor.QuotaDetail;
import kd.sdk.wtc.wtes.business.qte.executor.QuotaDetailQualification;
import kd.wtc.wtbs.business.timeseq.TimeSeqAvailableBo;
import kd.wtc.wtes.business.core.VScope;
import kd.wtc.wtes.business.model.EvaluationRuleModel;
import kd.wtc.wtes.business.model.rlqt.QTCalRule;
import kd.wtc.wtes.business.model.rlqt.QTGenConfig;
import kd.wtc.wtes.business.model.rlqt.QTGenConfigEntry;
import kd.wtc.wtes.business.model.rlqt.QTQualification;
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
import kd.wtc.wtes.common.util.CollectionUtils;
import kd.wtc.wtp.business.cumulate.trading.model.QTLineDetail;

/**
 * Description: 生成资格计算器
 */
public class QTGenerateQualificationsEvaluator extends QTQualificationsEvaluator implements QuotaEvaluatorStd {

    /**
     * Reads every data node in the context rather than only the previous step's output, so the
     * filter below decides what qualifies.
     */
    @Override
    public QuotaDataResultStd doEvaluate(QuotaContextStd context) {
        return doEvaluate(context, context.getAllDataNodes());
    }

    @Override
    public QuotaDataResultStd doEvaluate(QuotaContextStd context, List<QuotaDataNodeStd> dataNodeList) {
        if (CollectionUtils.isEmpty(dataNodeList)) {
            return QuotaDataResultStd.exclusion(new QuotaMessageStd(QuotaMsgLevel.INFO,
                    ResManager.loadKDString("没有享有时长生成。", "QTQualificationsEvaluator_0", "wtc-wtes-business", new Object[0])));
        }

        List<QuotaAttItemValueStd> quotaAttStds = dataNodeList.stream()
                .map(QuotaAttItemValueStd.class::cast)
                .collect(Collectors.toList());

        // Only leaf nodes count, and settlement items are excluded here even when they are
        // enjoyment-duration items.
        quotaAttStds = quotaAttStds.stream()
                .filter(dataNode -> dataNode.isLeaf()
                        && QuotaAttItemType.DURATION_ENJOYMENT == dataNode.getAttItemInstance().getQuotaAttItemType()
                        && QuotaDetailType.BO_SETTLEMENT != dataNode.getAttItemInstance().getSource())
                .collect(Collectors.toList());

        // The same message is used whether the input was empty or nothing survived the filter.
        if (CollectionUtils.isEmpty(quotaAttStds)) {
            return QuotaDataResultStd.exclusion(new QuotaMessageStd(QuotaMsgLevel.INFO,
                    ResManager.loadKDString("没有享有时长生成。", "QTQualificationsEvaluator_0",   "wtc-wtes-business", new Object[0])));
        }

        List<QuotaAttItemValue> avAttItemValues = new ArrayList<>(quotaAttStds.size());

        // buidAttItem appends to avAttItemValues in place. Because it may skip nodes, the list can
        // still be empty when the result is reported as success.
        buidAttItem(quotaAttStds, context, avAttItemValues);
        QteGenExtPluginUtils.afterDoEvalua(context, avAttItemValues, "standardql", QTGenerateQualificationsEvaluator::buildQuotaDetail);
        return QuotaDataResultStd.success(avAttItemValues);
    }

    /**
     * Produces at most one output node per input. Nodes without a qualification, or whose
     * condition check fails, are skipped silently, while a missing calculation rule throws and
     * stops the whole evaluation.
     */
    private void buidAttItem(List<QuotaAttItemValueStd> quotaAttStds, QuotaContextStd context, List<QuotaAttItemValue> avAttItemValues) {
        QuotaContextUtil.getAttFileModle(context);
        quotaAttStds.forEach(quotaAttItemValueStd -> {
            QTCalRule qtCalRule =  (QTCalRule)quotaAttItemValueStd.getMatchedRule();
            if (qtCalRule == null) {
                throw new KDBizException(ResManager.loadKDString("未匹配“定额规则”下的计算规则，请检查“考勤档案”下“定额方案”内的“定额规则”的配置项。", "QTQualificationsEvaluator_1", "wtc-wtes-business", new Object[0]));
            }
            // Both the generation config version and the qualification version are picked by the
            // organisation end day.
            QTGenConfig qtGenConfig = qtCalRule.getGenConfig().getVersionByDate(quotaAttItemValueStd.getAttItemInstance().getOrgEndDay());
            QuotaAttItemInstance attItemInstance = quotaAttItemValueStd.getAttItemInstance();
            QTQualification qualification = getQTQualification(qtGenConfig, attItemInstance.getQtDetailId(),
                    quotaAttItemValueStd.getAttItemInstance().getOrgEndDay());
            if(qualification == null) {
                // This return only leaves the lambda for the current node; the loop continues with
                // the next node.
                return;
            }
            if (checkCondition(qualification, context)) {
                // The converted value replaces the original item value in the new instance, and
                // everything else is copied over.
                BigDecimal value = convertedValue(context, attItemInstance.getQtDetailId(), qtGenConfig, qualification, quotaAttItemValueStd.getAttItemInstance().getItemValue());

                //更新所有的日期
                Date genStartDate = attItemInstance.getGenStartDate();
                Date genEndDate = attItemInstance.getGenEndDate();
                // The use dates are copied as they stand on the incoming instance and are not
                // recomputed here.
                Date useEndDate = attItemInstance.getUseEndDate();
                Date useStartDate = attItemInstance.getUseStartDate();

                QuotaAttItemInstance quotaAttItemInstance = new QuotaAttItemInstance(attItemInstance.getQtDetailId(),attItemInstance.getAttItemSpec(), value, attItemInstance.getUntil(),
                        attItemInstance.getQuotaAttItemType(), attItemInstance.getSource(),attItemInstance.getQttypeId(),
                        attItemInstance.getPeriodcircleId(),attItemInstance.getPeriodNum(),attItemInstance.getPeriodAttribtion());
                quotaAttItemInstance.setGenEndDate(genEndDate);
                quotaAttItemInstance.setGenStartDate(genStartDate);
                quotaAttItemInstance.setUseEndDate(useEndDate);
                quotaAttItemInstance.setUseStartDate(useStartDate);
                quotaAttItemInstance.setChangeSatrt(attItemInstance.getChangeSatrt());
                quotaAttItemInstance.setChangeEnd(attItemInstance.getChangeEnd());
                quotaAttItemInstance.setOrgEndDay(attItemInstance.getOrgEndDay());
                quotaAttItemInstance.setAttFileVId(attItemInstance.getAttFileVId());
                quotaAttItemInstance.setAttFileBoId(attItemInstance.getAttFileBoId());

                QuotaAttItemValue attItemValue = QuotaAttItemValue.builder()
                        .appendParentDataNode(quotaAttItemValueStd)
                        .attItemInstance(quotaAttItemInstance)
                        .build();
                // The evaluation rule points at the qualification that produced the value, not at
                // the use config.
                attItemValue.setEvaluationRule(EvaluationRuleModel.of(qualification.getId(), "wtp_qtqualification"));
                attItemValue.setMatchedRule(quotaAttItemValueStd.getMatchedRule());
                avAttItemValues.add(attItemValue);

                // 将ownValue放到quotaDetail
                String key = context.getCurDetailLogicKey().getIndexKey();
                List<QTLineDetail> qtDetails = (List<QTLineDetail>) context.getVariable(key, VScope.LINE);
                // Each line detail whose bid equals the item's detail id gets the converted value
                // as ownValue, which later steps then read from the same LINE variable.
                if (!CollectionUtils.isEmpty(qtDetails)) {
                    // An effectively final copy is kept for capture by the lambda below.
                    BigDecimal finalItemValue = value;
                    qtDetails.forEach(qtLineDetail -> {
                            if (qtLineDetail.getBid() == attItemInstance.getQtDetailId()) {
                                qtLineDetail.setOwnValue(finalItemValue);
                            }
                    });
                }
            }
        });
    }

    /**
     * Returns null when the entry has no qualification time sequence, and otherwise the version
     * that getVersionByDate finds for the date.
     */
    private QTQualification getQTQualification(QTGenConfig qtGenConfig, Long qtDetailId, LocalDate localDate) {
        QTGenConfigEntry qtGenConfigEntry = qtGenConfig.getQtGenCfEntryByDetail(qtDetailId);
        TimeSeqAvailableBo<QTQualification> tiemQTQualifications = qtGenConfigEntry.getQtQualification();
        QTQualification qualification = null;
        if (tiemQTQualifications != null) {
            qualification = tiemQTQualifications.getVersionByDate(localDate);
        }
        return qualification;
    }


    /**
     * Mirrors the use-period mapper but builds a QuotaDetailQualification, carrying the ownValue
     * set above along with the other line detail fields and the change date, in constructor order.
     */
    public static QuotaDetail buildQuotaDetail(QTLineDetail qtLineDetail, Date changeDate){
        QuotaDetailQualification detailStandardGen = new QuotaDetailQualification(qtLineDetail.getBid(), qtLineDetail.getAttFileVid(), qtLineDetail.getOrgId(),
                qtLineDetail.getQtTypeId(),qtLineDetail.getpCycleId(), qtLineDetail.getPeriodNum(), qtLineDetail.getSource(),qtLineDetail.getGenValue(),
                qtLineDetail.getGenStartDate(),qtLineDetail.getGenEndDate(),qtLineDetail.getUseStartDate(),qtLineDetail.getUseEndDate(),qtLineDetail.getOwnValue(),
                qtLineDetail.getOwnOdValue(),qtLineDetail.getUsableValue(),qtLineDetail.getCanBeOdValue(),changeDate);
        return detailStandardGen;


    }
}
