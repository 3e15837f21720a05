/*
 * Applies quota detail adjustment records to duration-enjoyment data nodes and writes the results
 * back onto the quota detail lines. doEvaluate keeps only leaf enjoyment nodes whose source is
 * current-period generation, manual give or BO settlement. It reads the adjustments for the
 * attendance file's bid from the QT_DETAIL_ADJUST init parameter and lets QuotaDetailAdjustUtils
 * match them to detail lines. doAdjustDetail then folds each line's adjustments into its enjoyment
 * value, covers a negative result from the line's own overdraft, and mutates the QTLineDetail
 * objects held in the context's LINE scope. Enjoyment nodes with no adjustment pass through
 * unchanged, and the combined list goes through the extension plugin hook before being returned.
 */
package kd.wtc.wtes.business.quota.executor.carryover.detailadjust;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.sdk.wtc.wtes.business.qte.executor.QuotaDetail;
import kd.sdk.wtc.wtes.business.qte.executor.QuotaDetailAdjust;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtes.business.core.VScope;
import kd.wtc.wtes.business.model.AttFileModel;
import kd.wtc.wtes.business.model.EvaluationRuleModel;
import kd.wtc.wtes.business.model.attcaltask.AttFileInfo;
import kd.wtc.wtes.business.model.quotacal.detailadjust.QTDetailAdjust;
import kd.wtc.wtes.business.model.quotacal.detailadjust.QTDetailAdjustTable;
import kd.wtc.wtes.business.model.rlqt.qtenum.QTMdfyMethodEnum;
import kd.wtc.wtes.business.quota.QuotaMsgLevel;
import kd.wtc.wtes.business.quota.datanode.QuotaAttItemValue;
import kd.wtc.wtes.business.quota.datanode.QuotaAttItemValueStd;
import kd.wtc.wtes.business.quota.model.QuotaAttItemInstance;
import kd.wtc.wtes.business.quota.model.QuotaAttItemType;
import kd.wtc.wtes.business.quota.model.QuotaDetailType;
import kd.wtc.wtes.business.quota.model.QuotaMdfyData;
import kd.wtc.wtes.business.quota.std.QuotaContextStd;
import kd.wtc.wtes.business.quota.std.QuotaDataNodeStd;
import kd.wtc.wtes.business.quota.std.QuotaDataResultStd;
import kd.wtc.wtes.business.quota.std.QuotaEvaluatorStd;
import kd.wtc.wtes.business.quota.std.QuotaMessageStd;
import kd.wtc.wtes.business.quota.util.QteGenExtPluginUtils;
import kd.wtc.wtes.business.quota.util.QuotaContextUtil;
import kd.wtc.wtes.business.quota.util.QuotaDetailAdjustUtils;
import kd.wtc.wtes.business.quota.util.QuotaGenSealUtils;
import kd.wtc.wtp.business.cumulate.calculate.util.CheckUtils;
import kd.wtc.wtp.business.cumulate.trading.model.QTLineDetail;

/**
 * 定额明细调整
 */
public class QTDetailAdjustEvaluator implements QuotaEvaluatorStd {

    private static final Log LOG = LogFactory.getLog(QTDetailAdjustEvaluator.class);

    @Override
    public QuotaDataResultStd doEvaluate(QuotaContextStd context) {
        // Evaluates every data node in the context; the two-argument overload does the work.
        return doEvaluate(context, context.getAllDataNodes());
    }

    @Override
    public QuotaDataResultStd doEvaluate(QuotaContextStd context, List<QuotaDataNodeStd> dataNodes) {
        if (WTCCollections.isEmpty(dataNodes)) {
            // An empty input yields an exclusion with a warning, not a failure, so nothing is
            // produced for this step.
            return QuotaDataResultStd.exclusion(new QuotaMessageStd(QuotaMsgLevel.WARNING, "QTDetailAdjustEvaluator not found dataNodes"));
        }
        List<QuotaAttItemValueStd> quotaAttStds = dataNodes.stream().map(QuotaAttItemValueStd.class::cast).collect(Collectors.toList());
        // Only enjoyment nodes get adjusted, but the full quotaAttStds list is kept because
        // doAdjustDetail also rebuilds the overdraft nodes of a line.
        List<QuotaAttItemValueStd> enjoyAttStds = quotaAttStds.stream().filter(dt -> isEnjoy(dt)).collect(Collectors.toList());
        if (WTCCollections.isEmpty(enjoyAttStds)) {
            LOG.warn("QTDetailAdjustEvaluator not found enjoy dataNodes");
            return QuotaDataResultStd.exclusion(new QuotaMessageStd(QuotaMsgLevel.WARNING, "QTDetailAdjustEvaluator not found enjoy dataNodes"));
        }
        AttFileModel attFileModel = QuotaContextUtil.getAttFileModle(context);
        // 按定额明细进行调整
        String key = context.getCurDetailLogicKey().getIndexKey();
        // The detail lines of the current logic key come from LINE scope; the code below streams
        // over this list without a null check, so it must be present.
        List<QTLineDetail> qtDetails = (List<QTLineDetail>) context.getVariable(key, VScope.LINE);
        QTDetailAdjustTable qtDetailAdjustTable = context.getInitParamMust("QT_DETAIL_ADJUST", QTDetailAdjustTable.class);
        // Only adjustments belonging to the current attendance file's bid are considered.
        List<QTDetailAdjust> qtDetailAdjusts = qtDetailAdjustTable.getQtDetailAdjustByBid(attFileModel.getBid());
        List<QuotaAttItemValue> quotaDataNodeList = new ArrayList<>();
        if (!WTCCollections.isEmpty(qtDetailAdjusts)) {
            Map<Long, List<QTDetailAdjust>> matchQTDetailAdjusts = new HashMap<>();
            // The matcher gets unwrapped copies, and it fills matchQTDetailAdjusts keyed by detail
            // line id, the key doAdjustDetail looks up.
            List<QuotaAttItemValue> enjoyAttItemValues = enjoyAttStds.stream().map(QuotaAttItemValueStd::unwrapAndCopy).collect(Collectors.toList());
            QuotaDetailAdjustUtils.matchQtDetailAdjust(matchQTDetailAdjusts, qtDetailAdjusts, enjoyAttItemValues, qtDetails);
            if (!WTCCollections.isEmpty(matchQTDetailAdjusts)) {
                // Every enjoyment node is offered to doAdjustDetail, which returns early when its
                // detail id has no matched adjustments.
                for (QuotaAttItemValueStd enjoyAttStd : enjoyAttStds) {
                    // 对生成项进行定额明细调整
                    doAdjustDetail(matchQTDetailAdjusts, quotaDataNodeList, enjoyAttStd, context, quotaAttStds);
                }
            }
        }
        // 定额明细为没有命中调整的初始权益值的定额明细赋值,不再加工
        Set<Long> mdLineDetailIds = quotaDataNodeList.stream().map(qtItem -> qtItem.getAttItemInstance().getQtDetailId()).collect(Collectors.toSet());
        // mdLineDetailIds holds the detail id of every item built so far, including overdraft
        // items rebuilt for an adjusted line.
        Set<Long> qtDetailIdSet = qtDetails.stream().map(QTLineDetail::getBid).collect(Collectors.toSet());
        for (QuotaAttItemValueStd quotaAttItemValueStd : enjoyAttStds) {
            QuotaAttItemInstance itemInstance = quotaAttItemValueStd.getAttItemInstance();
            // A node whose detail id already produced an adjusted item is skipped, so each line
            // yields either adjusted items or a pass-through copy, never both.
            if (!mdLineDetailIds.contains(itemInstance.getQtDetailId())) {
                QuotaAttItemValue quotaAttItemValue = quotaAttItemValueStd.unwrapAndCopy();
                quotaAttItemValue.setParentDataNodes(Lists.newArrayList(quotaAttItemValueStd));
                // Pass-through copies carry an empty evaluation rule, unlike adjusted items, which
                // reference the quota detail modification records.
                quotaAttItemValue.resetEvaluationRule(EvaluationRuleModel.empty());
                // Copies whose detail id is not among the current lines are dropped from the
                // result.
                if (qtDetailIdSet.contains(quotaAttItemValue.getAttItemInstance().getQtDetailId())) {
                    quotaDataNodeList.add(quotaAttItemValue);
                }
            }
        }

        // The extension hook receives the final list under the "detailAdjust" label, with
        // buildQuotaDetail as the factory for QuotaDetail objects.
        QteGenExtPluginUtils.afterDoEvalua(context, quotaDataNodeList, "detailAdjust", QTDetailAdjustEvaluator::buildQuotaDetail);
        return QuotaDataResultStd.success(quotaDataNodeList);
    }

    private void doAdjustDetail(Map<Long, List<QTDetailAdjust>> matchQTDetailAdjusts, List<QuotaAttItemValue> quotaDataNodeList,
            QuotaAttItemValueStd enjoyAttStd, QuotaContextStd context, List<QuotaAttItemValueStd> quotaAttStds) {
        Long qtLineDetailId = enjoyAttStd.getAttItemInstance().getQtDetailId();
        // Null or empty means no adjustment matched this line, and no item is built here.
        List<QTDetailAdjust> qtDetailAdjusts = matchQTDetailAdjusts.get(qtLineDetailId);
        if (WTCCollections.isEmpty(qtDetailAdjusts)) {
            return;
        }
        // 按创建时间排序
        qtDetailAdjusts = qtDetailAdjusts.stream().sorted(Comparator.comparing(QTDetailAdjust::getCreateTime)).collect(Collectors.toList());
        BigDecimal value = enjoyAttStd.getAttItemInstance().getItemValue();
        BigDecimal totalMdfyValue = BigDecimal.ZERO;
        //数据叠加
        for (QTDetailAdjust qtDetailAdjust : qtDetailAdjusts) {
            BigDecimal beforeValue = value;
            BigDecimal afterValue = BigDecimal.ZERO;
            BigDecimal mdfyValue = qtDetailAdjust.getMdfyValue();
            if (QTMdfyMethodEnum.MDFY_METHOD_ADD.type.equals(qtDetailAdjust.getMdfyMethod())) {   //增加
                afterValue = value.add(mdfyValue);
                totalMdfyValue = totalMdfyValue.add(mdfyValue);
            } else if (QTMdfyMethodEnum.MDFY_METHOD_REDUCE.type.equals(qtDetailAdjust.getMdfyMethod())) {  //减少
                afterValue = value.subtract(mdfyValue);
                totalMdfyValue = totalMdfyValue.subtract(mdfyValue);
            }
            value = afterValue;
        }
        // The adjustment ids become the evaluation rules attached to every item this method
        // builds.
        Set<Long> evaluationRuleIds = qtDetailAdjusts.stream().map(QTDetailAdjust::getId).collect(Collectors.toSet());
        // 获取定额明细行
        String key = context.getCurDetailLogicKey().getIndexKey();
        // These are the same QTLineDetail objects doEvaluate read, so setters below change the
        // line state later seen by buildQuotaDetail and the plugin hook.
        List<QTLineDetail> qtDetails = (List<QTLineDetail>) context.getVariable(key, VScope.LINE);
        AttFileModel attFileModel = QuotaContextUtil.getAttFileModle(context);
        for (QTLineDetail qt : qtDetails) {
            if (qt.getBid() == enjoyAttStd.getAttItemInstance().getQtDetailId()) {
                List<Long> detailMdfyIds = qtDetailAdjusts.stream().map(QTDetailAdjust::getId)
                    .collect(Collectors.toList());
                QuotaMdfyData quotaMdfyData = new QuotaMdfyData();
                quotaMdfyData.setMdfyValue(totalMdfyValue);
                quotaMdfyData.setDetailMdfyIds(detailMdfyIds);
                // The adjustment record is flushed with the net change and the ordered ids before
                // any overdraft absorption changes the value.
                QuotaGenSealUtils.buildAndFlushLineDetailAjRecord(context, qt, quotaMdfyData);
                // A negative result is covered from the line's own overdraft value first. Example:
                // value -4 with ownOd 10 gives flowValue 4; value becomes 0 and ownOd and canBeOd
                // become 6. With ownOd 3, flowValue drops to 1, value ends at -1, and both
                // overdraft values become 0.
                if (CheckUtils.isNegative(value) && CheckUtils.isNonZero(qt.getOwnOdValue())) {
                    BigDecimal flowValue = BigDecimal.ZERO.subtract(value);
                    if (CheckUtils.isLargeEqual(qt.getOwnOdValue(), flowValue)) {
                        value = BigDecimal.ZERO;
                        qt.setOwnOdValue(qt.getOwnOdValue().subtract(flowValue));
                        qt.setCanBeOdValue(qt.getOwnOdValue());
                    } else {
                        flowValue = flowValue.subtract(qt.getOwnOdValue());
                        value = BigDecimal.ZERO.subtract(flowValue);
                        qt.setOwnOdValue(BigDecimal.ZERO);
                        qt.setCanBeOdValue(BigDecimal.ZERO);
                    }
                    // The line's own-overdraft and can-be-overdraft nodes are rebuilt with the
                    // reduced values, but only when absorption happened.
                    List<QuotaAttItemValueStd> linePreDtList = quotaAttStds.stream()
                        .filter(dt -> dt.getAttItemInstance().getQtDetailId() == qt.getBid())
                        .collect(Collectors.toList());
                    linePreDtList.stream().filter(this::isOwnOd)
                        .forEach(dt -> buildItem(dt, qt.getOwnOdValue(), quotaDataNodeList, evaluationRuleIds));
                    linePreDtList.stream().filter(this::isCanBeOd)
                        .forEach(dt -> buildItem(dt, qt.getCanBeOdValue(), quotaDataNodeList, evaluationRuleIds));
                }
                //判断最后是否为负数，若累计修改后随生效余额为负数，则记录随生效余额不足的消息
                if (CheckUtils.isNegative(value)) {
                    setAttFileMsg(context, attFileModel, qt);
                }
                // The line's own value always takes the final value, whether it ends at zero,
                // positive or still negative.
                qt.setOwnValue(value);
            }
        }
        // The enjoyment item is built even if no detail line matched its id; in that case the
        // value is just the summed adjustments.
        buildItem(enjoyAttStd, value, quotaDataNodeList, evaluationRuleIds);
    }

    /**
     * 判断是否是权益
     */
    private boolean isEnjoy(QuotaAttItemValueStd dt) {
        // Enjoyment needs all three conditions: duration-enjoyment type, one of the three listed
        // sources, and a leaf node.
        boolean enjoyItem = QuotaAttItemType.DURATION_ENJOYMENT == dt.getAttItemInstance().getQuotaAttItemType();
        boolean sysAndManualItem = QuotaDetailType.CUR_PERIOD_GEN == dt.getAttItemInstance().getSource()
                || QuotaDetailType.MANUAL_GIVE == dt.getAttItemInstance().getSource()
                || QuotaDetailType.BO_SETTLEMENT == dt.getAttItemInstance().getSource();
        return enjoyItem && sysAndManualItem && dt.isLeaf();
    }

    /**
     * 判断是否是自己欠
     */
    private boolean isOwnOd(QuotaAttItemValueStd dt) {
        // Same source and leaf rule as isEnjoy; only the item type differs.
        boolean enjoyItem = QuotaAttItemType.ENJOY_OVERDRAFT == dt.getAttItemInstance().getQuotaAttItemType();
        boolean sysAndManualItem = QuotaDetailType.CUR_PERIOD_GEN == dt.getAttItemInstance().getSource()
                || QuotaDetailType.MANUAL_GIVE == dt.getAttItemInstance().getSource()
                || QuotaDetailType.BO_SETTLEMENT == dt.getAttItemInstance().getSource();
        return enjoyItem && sysAndManualItem && dt.isLeaf();
    }

    /**
     * 判断是否是可欠
     */
    private boolean isCanBeOd(QuotaAttItemValueStd dt) {
        // Same source and leaf rule as isEnjoy, for the overdraw-available item type.
        boolean enjoyItem = QuotaAttItemType.OVERDRAW_AVAILABLE == dt.getAttItemInstance().getQuotaAttItemType();
        boolean sysAndManualItem = QuotaDetailType.CUR_PERIOD_GEN == dt.getAttItemInstance().getSource()
                || QuotaDetailType.MANUAL_GIVE == dt.getAttItemInstance().getSource()
                || QuotaDetailType.BO_SETTLEMENT == dt.getAttItemInstance().getSource();
        return enjoyItem && sysAndManualItem && dt.isLeaf();
    }

    /**
     * 按调整后的值构建定额项
     */
    private void buildItem(QuotaAttItemValueStd enjoyAttStd, BigDecimal value, List<QuotaAttItemValue> quotaDataNodeList, Set<Long> evaluationRuleIds) {
        QuotaAttItemInstance attItemInstance = enjoyAttStd.getAttItemInstance();
        // The new instance copies every field of the source instance except the item value, which
        // is replaced by the adjusted value.
        QuotaAttItemInstance quotaAttItemInstance = new QuotaAttItemInstance(attItemInstance.getQtDetailId(), attItemInstance.getAttItemSpec(), value,
                attItemInstance.getUntil(),
                attItemInstance.getQuotaAttItemType(), attItemInstance.getSource(), attItemInstance.getQttypeId(), attItemInstance.getPeriodcircleId(), attItemInstance.getPeriodNum(),
                attItemInstance.getPeriodAttribtion(), attItemInstance.getGenStartDate(), attItemInstance.getGenEndDate(), attItemInstance.getUseStartDate(), attItemInstance.getUseEndDate(),
                attItemInstance.getChangeSatrt(), attItemInstance.getChangeEnd());
        // Status, org end day and the file ids are not constructor arguments, so they are copied
        // with setters.
        quotaAttItemInstance.setStatus(attItemInstance.getStatus());
        quotaAttItemInstance.setOrgEndDay(attItemInstance.getOrgEndDay());
        quotaAttItemInstance.setAttFileVId(attItemInstance.getAttFileVId());
        quotaAttItemInstance.setAttFileBoId(attItemInstance.getAttFileBoId());
        // The source node becomes the parent and its matched rule is carried over, so the adjusted
        // item stays linked to the item it came from.
        QuotaAttItemValue attItemValue = QuotaAttItemValue.builder().
                attItemInstance(quotaAttItemInstance).
                appendParentDataNode(enjoyAttStd).
                matchedRule(enjoyAttStd.getMatchedRule()).
                build();
        for (Long id : evaluationRuleIds) {
            // setEvaluationRule is called once per adjustment id, each time with the quota detail
            // modification entity name.
            attItemValue.setEvaluationRule(EvaluationRuleModel.of(id, "wtte_quotadetailmdfy"));
        }
        quotaDataNodeList.add(attItemValue);
    }


    public static QuotaDetail buildQuotaDetail(QTLineDetail qtLineDetail, Date changeDate) {
        // Maps the line's generated, own, own-overdraft, usable and can-be-overdraft values onto a
        // QuotaDetailAdjust stamped with changeDate.
        return new QuotaDetailAdjust(qtLineDetail.getBid(),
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
                qtLineDetail.getCanBeOdValue(), changeDate);
    }

    /**
     * 定额明细的随生效余额不足时记录考勤档案异常信息
     */
    private void setAttFileMsg(QuotaContextStd contextStd, AttFileModel attFileModel, QTLineDetail qtLineDetail) {
        List<AttFileInfo> attFileInfos = contextStd.getAttSubjectEntry().getAttFileInfoList();
        for (AttFileInfo attFileInfo : attFileInfos) {
            // Every attendance file entry whose base bo id equals the file's bid receives the
            // message, which names the detail line by its number.
            if (attFileInfo.getAttFileBaseBoId() == attFileModel.getBid()) {
                String message = ResManager.loadKDString("定额明细调整后{0}的定额明细余额为负，可用额度不足以支撑本次下调，请前往考勤核算>定额记录>定额明细表>享有时长核查调整单。",
                        "QTDetailAdjustEvaluator_0", "wtc-wtes-business", qtLineDetail.getNumber());
                attFileInfo.setMessage(message);
            }
        }
    }

}
