/*
 * Applies the use qualification of each matched quota calculation rule to the leaf
 * duration-enjoyment values of a quota run. For each node that passes the inherited condition
 * check, the value is limited and rounded. A new item instance then copies every other field, and
 * a child value node wraps it with the qualification recorded as its evaluation rule. The new
 * value is also written as own value on matching line details held in line scope. The collected
 * nodes go through the extension plugin hook, with buildQuotaDetail as converter, before they are
 * returned as a success.
 */
package kd.wtc.wtes.business.quota.executor.generate;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.sdk.wtc.wtes.business.qte.executor.QuotaDetail;
import kd.sdk.wtc.wtes.business.qte.executor.QuotaDetailUseQualification;
import kd.wtc.wtes.business.core.VScope;
import kd.wtc.wtes.business.model.AttFileCabinet;
import kd.wtc.wtes.business.model.EvaluationRuleModel;
import kd.wtc.wtes.business.model.rlqt.QTCalRule;
import kd.wtc.wtes.business.model.rlqt.QTGenConfig;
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
 * @Description 使用资格校验器
 */

public class QTUseQualificationsEvaluator extends QTQualificationsEvaluator implements QuotaEvaluatorStd {

    @Override
    public QuotaDataResultStd doEvaluate(QuotaContextStd context) {
        // Evaluates every data node held by the context.
        return doEvaluate(context, context.getAllDataNodes());
    }
    @Override
    public QuotaDataResultStd doEvaluate(QuotaContextStd context, List<QuotaDataNodeStd> dataNodes) {
        // With no nodes, or none left after filtering, the result is an exclusion carrying an info
        // message rather than a failure.
        if (CollectionUtils.isEmpty(dataNodes)) {
            return QuotaDataResultStd.exclusion(new QuotaMessageStd(QuotaMsgLevel.INFO, ResManager.loadKDString("没有享有时长生成。", "QTUseQualificationsEvaluator_0", "wtc-wtes-business", new Object[0])));
        }
        // Every node must be a QuotaAttItemValueStd, or the cast throws.
        List<QuotaAttItemValueStd> quotaAttStds = dataNodes.stream()
                .map(QuotaAttItemValueStd.class::cast)
                .collect(Collectors.toList());
        // Only leaf nodes of duration-enjoyment type are kept, and those whose source is
        // BO_SETTLEMENT are skipped.
        quotaAttStds = quotaAttStds.stream().filter(dataNode -> dataNode.isLeaf() && QuotaAttItemType.DURATION_ENJOYMENT == dataNode.getAttItemInstance().getQuotaAttItemType() && QuotaDetailType.BO_SETTLEMENT!=dataNode.getAttItemInstance().getSource())
                .collect(Collectors.toList());
        if (CollectionUtils.isEmpty(quotaAttStds)) {
            return QuotaDataResultStd.exclusion(new QuotaMessageStd(QuotaMsgLevel.INFO, ResManager.loadKDString("没有享有时长生成。", "QTUseQualificationsEvaluator_0", "wtc-wtes-business", new Object[0])));
        }
        context.getChainDate();
        AttFileCabinet attFileCabinet = context.getInitParamMust("ATT_FILE", AttFileCabinet.class);
        QuotaContextUtil.getAttFileModle(context);
        //规则计算结果
        List<QuotaAttItemValue> avAttItemValues = new ArrayList<>(quotaAttStds.size());
        quotaAttStds.forEach(quotaAttItemValueStd -> {
            QTCalRule qtCalRule = (QTCalRule) quotaAttItemValueStd.getMatchedRule();
            // A node without a matched calculation rule stops the whole evaluation with a business
            // exception. A missing use qualification or qualification version only skips that
            // node.
            if (qtCalRule == null) {
                throw new KDBizException(ResManager.loadKDString("未匹配“定额规则”下的计算规则，请检查“考勤档案”下“定额方案”内的“定额规则”的配置项。", "QTUseQualificationsEvaluator_2", "wtc-wtes-business", new Object[0]));
            }else {
                // Both the generation config version and the qualification version are chosen by
                // the item's org end day.
                QTGenConfig qtGenConfig  = qtCalRule.getGenConfig().getVersionByDate(quotaAttItemValueStd.getAttItemInstance().getOrgEndDay());
                if(qtCalRule.getUseQualification() == null){
                    return;
                }
                QTQualification qtQualification = qtCalRule.getUseQualification().getVersionByDate(quotaAttItemValueStd.getAttItemInstance().getOrgEndDay());
                if(qtQualification == null){
                    return;
                }
                // Nodes that fail the condition are left out of the result entirely and are not
                // passed through unchanged.
                if(checkCondition(qtQualification,context)){
                    QuotaAttItemInstance attItemInstance = quotaAttItemValueStd.getAttItemInstance();
                    BigDecimal value = convertedValue(context,attItemInstance.getQtDetailId(),qtGenConfig,qtQualification,quotaAttItemValueStd.getAttItemInstance().getItemValue());
                    Date genStartDate = attItemInstance.getGenStartDate();
                    Date genEndDate = attItemInstance.getGenEndDate();
                    Date useEndDate = attItemInstance.getUseEndDate();
                    Date useStartDate = attItemInstance.getUseStartDate();
                    // A new instance is built instead of changing the parent's, so the parent node
                    // keeps the value from before the qualification.
                    QuotaAttItemInstance quotaAttItemInstance = new QuotaAttItemInstance(attItemInstance.getQtDetailId(), attItemInstance.getAttItemSpec(),value,
                            attItemInstance.getUntil(), attItemInstance.getQuotaAttItemType(), attItemInstance.getSource(),attItemInstance.getQttypeId(),attItemInstance.getPeriodcircleId(),attItemInstance.getPeriodNum(),attItemInstance.getPeriodAttribtion());
                    quotaAttItemInstance.setGenEndDate(genEndDate);
                    quotaAttItemInstance.setGenStartDate(genStartDate);
                    quotaAttItemInstance.setUseEndDate(useEndDate);
                    quotaAttItemInstance.setUseStartDate(useStartDate);
                    quotaAttItemInstance.setChangeEnd(attItemInstance.getChangeEnd());
                    quotaAttItemInstance.setChangeSatrt(attItemInstance.getChangeSatrt());
                    quotaAttItemInstance.setOrgEndDay(attItemInstance.getOrgEndDay());
                    quotaAttItemInstance.setAttFileVId(attItemInstance.getAttFileVId());
                    quotaAttItemInstance.setAttFileBoId(attItemInstance.getAttFileBoId());
                    QuotaAttItemValue attItemValue = QuotaAttItemValue.builder().appendParentDataNode(quotaAttItemValueStd)
                            .attItemInstance(quotaAttItemInstance)
                            .build();
                    attItemValue.setEvaluationRule(EvaluationRuleModel.of(qtQualification.getId(), "wtp_qtqualification"));
                    attItemValue.setMatchedRule(quotaAttItemValueStd.getMatchedRule());
                    avAttItemValues.add(attItemValue);
                    // Line details stored under the current detail logic key whose bid equals the
                    // quota detail id get the limited value as own value. Other details, or a
                    // missing list, are left alone.
                    String key = context.getCurDetailLogicKey().getIndexKey();
                    @SuppressWarnings("unchecked")
                    List<QTLineDetail> qtDetails = (List<QTLineDetail>) context.getVariable(key, VScope.LINE);
                    if (!CollectionUtils.isEmpty(qtDetails)) {
                        BigDecimal finalItemValue = value;
                        qtDetails.forEach(qtLineDetail -> {
                            if (qtLineDetail.getBid() == attItemInstance.getQtDetailId().longValue()) {
                                qtLineDetail.setOwnValue(finalItemValue);
                            }
                        });
                    }
                }
            }
        });
        // The plugin hook is named useql and gets the surviving nodes together with the converter
        // below.
        QteGenExtPluginUtils.afterDoEvalua(context, avAttItemValues, "useql", QTUseQualificationsEvaluator::buildQuotaDetail);
        return QuotaDataResultStd.success(avAttItemValues);
    }

    /**
     * Copies a line detail's ids, cycle, period number and source, its generated value, its
     * generation and use dates, and its own, OwnOd, usable and CanBeOd values into a
     * QuotaDetailUseQualification, adding the given change date.
     */
    public static QuotaDetail buildQuotaDetail(QTLineDetail qtLineDetail, Date changeDate) {
        QuotaDetailUseQualification detailStandardGen = new QuotaDetailUseQualification(qtLineDetail.getBid(),
                qtLineDetail.getAttFileVid(),
                qtLineDetail.getOrgId(),
                qtLineDetail.getQtTypeId(),
                qtLineDetail.getpCycleId(),
                qtLineDetail.getPeriodNum(),
                qtLineDetail.getSource(),
                qtLineDetail.getGenValue(),
                qtLineDetail.getGenStartDate(),
                qtLineDetail.getGenEndDate(),
                qtLineDetail.getUseStartDate(),
                qtLineDetail.getUseEndDate(),
                qtLineDetail.getOwnValue(),
                qtLineDetail.getOwnOdValue(),
                qtLineDetail.getUsableValue(),
                qtLineDetail.getCanBeOdValue(),
                changeDate);
       return detailStandardGen;
    }
}
