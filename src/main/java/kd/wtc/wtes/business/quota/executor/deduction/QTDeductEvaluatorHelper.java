/*
 * Turns a quota rule's line details into deduction results for one detail logic key. doDeduct
 * picks the calculation rule, either from the first data node or, when there are no nodes, from a
 * line-scoped context variable. evaluate then links this run's details to the details already
 * stored, trims bill entry details, puts the stored details into the runtime pool and hands
 * everything to QTBillOuterService.evacuation. dealItemValue reads the freeze, used and invalid
 * values on the returned details and turns them into available, using, invalid and freeze item
 * values. Shared state comes only from context init params (QT_RUN_TIME_CACHE,
 * QT_ATT_RECORD_DETAIL, QT_POOL, ATT_ITEM_SPEC) and LINE-scope variables, so evaluate must finish
 * before dealItemValue reads the details.
 */
package kd.wtc.wtes.business.quota.executor.deduction;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.CollectionUtils;
import kd.wtc.wtbs.business.model.CircleRestVo;
import kd.wtc.wtbs.business.timeseq.TimeSeqAvailableBo;
import kd.wtc.wtbs.common.enums.AttitemUnitEnum;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtes.business.core.VScope;
import kd.wtc.wtes.business.model.AttFileModel;
import kd.wtc.wtes.business.model.AttItemSpec;
import kd.wtc.wtes.business.model.AttItemSpecData;
import kd.wtc.wtes.business.model.rlqt.AttRecordDetailHolder;
import kd.wtc.wtes.business.model.rlqt.QTCalRule;
import kd.wtc.wtes.business.model.rlqt.QTGenConfig;
import kd.wtc.wtes.business.model.rlqt.QTGenConfigEntry;
import kd.wtc.wtes.business.model.rlqt.QTPoolHolder;
import kd.wtc.wtes.business.model.rlqt.QTType;
import kd.wtc.wtes.business.model.rlqt.QTUseConfig;
import kd.wtc.wtes.business.quota.QuotaMsgLevel;
import kd.wtc.wtes.business.quota.accessor.QTPoolAccessor;
import kd.wtc.wtes.business.quota.accessor.QTPoolAccessorFactory;
import kd.wtc.wtes.business.quota.datanode.QuotaAttItemValue;
import kd.wtc.wtes.business.quota.datanode.QuotaAttItemValueStd;
import kd.wtc.wtes.business.quota.model.QuotaAttItemInstance;
import kd.wtc.wtes.business.quota.model.QuotaAttItemType;
import kd.wtc.wtes.business.quota.model.QuotaRunTimeCache;
import kd.wtc.wtes.business.quota.std.QuotaContextStd;
import kd.wtc.wtes.business.quota.std.QuotaDataNodeStd;
import kd.wtc.wtes.business.quota.std.QuotaDataResultStd;
import kd.wtc.wtes.business.quota.std.QuotaMessageStd;
import kd.wtc.wtes.business.quota.util.QuotaContextUtil;
import kd.wtc.wtp.business.cumulate.formula.QTTieLineDetail;
import kd.wtc.wtp.business.cumulate.trading.QTBillOuterService;
import kd.wtc.wtp.business.cumulate.trading.QTRuntime;
import kd.wtc.wtp.business.cumulate.trading.model.DetailLogicKey;
import kd.wtc.wtp.business.cumulate.trading.model.QTBillDeal;
import kd.wtc.wtp.business.cumulate.trading.model.QTBillEntryDeal;
import kd.wtc.wtp.business.cumulate.trading.model.QTBillEntryDealDetail;
import kd.wtc.wtp.business.cumulate.trading.model.QTLineDetail;

/**
 * @Description:通用穿透计算逻辑评估器
 */
public class QTDeductEvaluatorHelper {

    /**
     * Used for debug traces, which are guarded by isDebugEnabled, and for info lines that record
     * the logic key when details are empty or marked for deletion.
     */
    private static final Log LOG = LogFactory.getLog(QTDeductEvaluatorHelper.class);

    /**
     * 穿透抵扣计算
     *
     * @param: context 上下文
     * @param: dataNodes 子节点内容
     * @return: kd.wtc.wtes.business.quota.std.QuotaDataResultStd
     */
    public static QuotaDataResultStd evacuation(QuotaContextStd context, List<QuotaDataNodeStd> dataNodes) {
        // Public entry point. It only delegates, so every check and exception described below also
        // applies to callers of this method.
        return doDeduct(context, dataNodes);
    }

    /**
     * 处理穿透
     *
     * @param: context 上下文
     * @param: dataNodes 父节点内容
     * @return: kd.wtc.wtes.business.quota.std.QuotaDataResultStd
     */
    private static QuotaDataResultStd doDeduct(QuotaContextStd context, List<QuotaDataNodeStd> dataNodes) {
        // A period cycle is required because its index is part of every detail key built in
        // evaluate. Without one the calculation stops with a business exception rather than
        // returning an exclusion.
        CircleRestVo circleRestVo = context.getCircleRestVo();
        if (circleRestVo == null) {
            // 没期间循环
            throw new KDBizException(ResManager.loadKDString("没有期间循环。", "QTDurationDeductionEvaluator_3", "wtc-wtes-business", new Object[0]));
        }
        // 第一次触发无任何明细的开关,在无任何明细时，为true.
        boolean isDyNoDetails = false;
        // Comes from the first data node when there are nodes. Otherwise it comes from the LINE
        // variable named "rule" plus the current index key.
        QTCalRule matchedRule;
        // With no data nodes, isDyNoDetails becomes true only if the line variable holds a rule.
        // That flag later forces the whole cycle's stored details to be scheduled for deletion.
        if (CollectionUtils.isEmpty(dataNodes)) {
            if (LOG.isDebugEnabled()) {
                LOG.debug("QTDeductEvaluatorHelper not found dataNodes");
            }
            // 第一次触发时，获取规则。
            String rule = "rule" + context.getCurDetailLogicKey().getIndexKey();
            matchedRule = (QTCalRule) context.getVariable(rule, VScope.LINE);
            isDyNoDetails = (matchedRule != null);
        } else {
            // Only the first node's rule is taken here. dealItemValue may replace it per detail
            // with the rule carried on each available node.
            matchedRule = (QTCalRule) dataNodes.get(0).getMatchedRule();
        }
        // A missing rule is reported as an INFO exclusion message, not as an error, so the chain
        // goes on for other items.
        if (matchedRule == null) {
            return QuotaDataResultStd.exclusion(new QuotaMessageStd(QuotaMsgLevel.INFO, ResManager.loadKDString("未匹配“定额规则”下的计算规则，请检查“考勤档案”下“定额方案”内的“定额规则”的配置项。", "QTDurationDeductionEvaluator_1", "wtc-wtes-business", new Object[0])));
        }
        // evaluate runs even when dataNodes is empty, so the delete-all path for a no-detail
        // trigger still reaches QTBillOuterService.
        List<QTLineDetail> applyRes = evaluate(context, matchedRule, isDyNoDetails);
        // 找到后取出结果转换为QuotaAttItemValue
        List<QuotaAttItemValue> resItemValue = Lists.newArrayListWithCapacity(10);
        // If either list is empty, the result is an empty success. In the no-node case the side
        // effects of evaluate have already happened, but no item values are produced.
        if (WTCCollections.isEmpty(applyRes) || WTCCollections.isEmpty(dataNodes)) {
            if (LOG.isDebugEnabled()) {
                LOG.debug("QTDeductEvaluatorHelper 没有要处理的明细");
            }
            return QuotaDataResultStd.success(resItemValue);
        }
        // 取出可用和使用进行处理
        List<QuotaAttItemValueStd> allAttStd = dataNodes.stream()
                .map(QuotaAttItemValueStd.class::cast)
                .collect(Collectors.toList());
        // Every data node is cast to QuotaAttItemValueStd. A node of any other type would fail
        // here with a ClassCastException.
        resItemValue.addAll(dealItemValue(context, allAttStd, matchedRule, applyRes));
        return QuotaDataResultStd.success(resItemValue);
    }

    /**
     * 持序抵扣计算
     *
     * @param: context 上下文
     * @param: qtCalRule 定额计算规则
     * @param: isDyNoDetails 是否为无任何明细的第一次触发
     * @return: java.util.List<kd.wtc.wtp.business.cumulate.trading.model.QTLineDetail>
     */
    private static List<QTLineDetail> evaluate(QuotaContextStd context, QTCalRule qtCalRule, boolean isDyNoDetails) {
        //获取规则周期定义
        TimeSeqAvailableBo<QTGenConfig> genConfigSeqBo = qtCalRule.getGenConfig();
        // The rule version is chosen by the chain date. Its quota type id and cycle-set id,
        // together with the attendance file bid, form the key of the stored details.
        CircleRestVo circleRestVo = context.getCircleRestVo();
        LocalDate chainDate = context.getChainDate();
        QTGenConfig genConfigVersion = genConfigSeqBo.getVersionByDate(chainDate);
        QTType qtType = genConfigVersion.getQtType();
        long cycSetId = genConfigVersion.getCycSet();
        QuotaRunTimeCache quotaRunTimeCache = (QuotaRunTimeCache) context.getInitParam("QT_RUN_TIME_CACHE");
        AttFileModel attFileModel = QuotaContextUtil.getAttFileModle(context);
        long attFileBoId = attFileModel.getBid();

        // 考勤单据明细
        AttRecordDetailHolder attRecordDetailHolder = (AttRecordDetailHolder) context.getInitParam("QT_ATT_RECORD_DETAIL");

        //组装key
        Integer index = circleRestVo.getIndex();
        // A missing cycle index is treated as 0. The delete key built below defaults the same way,
        // so both keys always use the same index.
        long cycSetIndex = 0;
        if (index != null) {
            cycSetIndex = index;
        }
        // 按当前明细逻辑键取出本次明细
        List<QTLineDetail> qtLineDetails = (List<QTLineDetail>) context.getVariable(context.getCurDetailLogicKey().getIndexKey(), VScope.LINE);
        // 公式删除全部明细的标记
        boolean formulaDelAllLine = context.getVariable("FORMULA_DEL_ALL", VScope.LINE) != null;
        // Nothing is done when there are no details and no deletion is forced. For example, an
        // empty list with isDyNoDetails false and no FORMULA_DEL_ALL variable returns an empty
        // list, and nothing is pushed to the pool.
        if (WTCCollections.isEmpty(qtLineDetails) && !isDyNoDetails && !formulaDelAllLine) {
            LOG.info("QTDurationDeductionEvaluator_qtLineDetails is emp.logicKey:{}", context.getCurDetailLogicKey());
            return Collections.emptyList();
        }
        // Each attendance file has its own runtime, so the pool and the prePushDetail flag set
        // later only apply to this file.
        QTRuntime qtRuntime = quotaRunTimeCache.getRunTimeByAttFileBoId(attFileBoId);
        // In the forced-delete cases the variable may be null. Replacing it with an empty list
        // lets the streams and the evacuation call below run without special cases.
        qtLineDetails = qtLineDetails == null ? Collections.emptyList() : qtLineDetails;
        Set<DetailLogicKey> needDelDetailLK = Sets.newHashSetWithExpectedSize(1);
        // A forced delete adds one key that covers the whole file, type, cycle set and index.
        // QTBillOuterService receives it in needDelDetailLK.
        if (isDyNoDetails || formulaDelAllLine) {
            index = index == null ? 0 : index;
            DetailLogicKey detailLogicKey = new DetailLogicKey(attFileBoId, qtType.getId(), cycSetId, index);
            needDelDetailLK.add(detailLogicKey);
            LOG.info("QTDurationDeductionEvaluator_qtLineDetails will del qtLine by logicKey:{}", detailLogicKey);
        }

        QTPoolHolder qtPoolHolder = context.getInitParamMust("QT_POOL", QTPoolHolder.class);
        QTPoolAccessor accessor = QTPoolAccessorFactory.create(context, qtPoolHolder);
        // The int cast of cycSetIndex only narrows a value that came from an Integer, so it cannot
        // lose digits.
        DetailLogicKey key = new DetailLogicKey(attFileBoId, qtType.getId(), cycSetId, (int) cycSetIndex);
        Set<Long> oldDBLineDetailId = accessor.getOldDBLineDetailIds(key);
        QTTieLineDetail[] oldDBLineDetails = accessor.getOldQTTieLineDetails(attFileBoId, qtType.getId(), cycSetId, (int) cycSetIndex);
        Map<Long, Long> matchMap = WTCCollections.modifiableEmptyMap();

        // 本次明细与库中旧明细匹配
        if (oldDBLineDetails != null && oldDBLineDetails.length > 0) {
            // Stored details are indexed by bid. If several share a bid, only the first in array
            // order is kept. newDetailMatchOld removes entries from this new map, not from the
            // array, so the array is still whole when it is pushed to the pool.
            Map<Long, QTTieLineDetail> oldDetailMap = Arrays.stream(oldDBLineDetails).collect(Collectors.groupingBy(qt -> qt.getBid(), Collectors.collectingAndThen(Collectors.toList(), value -> value.get(0))));
            matchMap = newDetailMatchOld(qtLineDetails, oldDetailMap);
        }
        // These are the bids of this run's details that QuotaContextUtil classes as carry-down.
        // Bill entry details that point at them are dropped below.
        Set<Long> qtCarryDownLineDetailIds = qtLineDetails.stream().filter(qtLineDetail -> QuotaContextUtil.isCarryDown(qtLineDetail, context)).map(QTLineDetail::getBid).collect(Collectors.toSet());
        List<QTBillDeal> allBillDeal = attRecordDetailHolder.getBillInfo(attFileBoId, qtType.getId(), cycSetId, cycSetIndex);
        for (QTBillDeal qtBillDeal : allBillDeal) {
            if (qtBillDeal.getEntryDealList() != null) {
                for (QTBillEntryDeal qtBillEntryDeal : qtBillDeal.getEntryDealList()) {
                    // Non-empty detail lists are replaced in place on the shared bill objects. An
                    // entry detail is kept only if its summary id is a stored detail and not a
                    // carry-down one. Example: stored {1,2}, carry-down {2} keeps details pointing
                    // at 1 and drops those pointing at 2 or 3.
                    if (WTCCollections.isNotEmpty(qtBillEntryDeal.getDetailList())) {
                        // 去掉结转明细上的单据明细，只保留库中旧明细上的
                        List<QTBillEntryDealDetail> qtBillEntryDealDetails = qtBillEntryDeal.getDetailList().stream()
                                .filter(qtBillEntryDealDetail -> !qtCarryDownLineDetailIds.contains(qtBillEntryDealDetail.getQtSummaryDetailId()))
                                .filter(qtBillEntryDealDetail -> oldDBLineDetailId.contains(qtBillEntryDealDetail.getQtSummaryDetailId()))
                                .collect(Collectors.toList());
                        qtBillEntryDeal.setDetailList(qtBillEntryDealDetails);
                    }
                }
            }
        }
        // The stored details enter the pool before evacuation is called, and the runtime is
        // flagged as having had details pushed in advance.
        pushOldDetailsToPool(oldDBLineDetails, qtRuntime);
        QTBillOuterService.evacuation(allBillDeal, qtLineDetails, oldDBLineDetailId, needDelDetailLK, qtRuntime, matchMap);
        // The same list object given to evacuation is returned. dealItemValue then reads its
        // freeze, used and invalid values.
        return qtLineDetails;
    }

    /**
     * Does nothing when there are no stored details, so prePushDetail stays untouched in that
     * case.
     */
    private static void pushOldDetailsToPool(QTTieLineDetail[] oldDBLineDetails, QTRuntime qtRuntime) {
        if (oldDBLineDetails == null || oldDBLineDetails.length == 0) {
            return;
        }
        List<QTLineDetail> qtLineDetailList = Arrays.stream(oldDBLineDetails)
                .map(QTDeductEvaluatorHelper::convertTieToLineDetail)
                .collect(Collectors.toList());
        qtRuntime.plusPool(qtLineDetailList);
        // The flag is set only after plusPool has received the converted list.
        qtRuntime.setPrePushDetail(Boolean.TRUE);
    }

    /**
     * Builds a QTLineDetail from a stored detail by copying its id, its generation and use dates,
     * its source and its quota amounts.
     */
    private static QTLineDetail convertTieToLineDetail(QTTieLineDetail tie) {
        QTLineDetail detail = new QTLineDetail();
        detail.setId(tie.getId());
        detail.setGenStartDate(tie.getGenStartDate());
        detail.setGenEndDate(tie.getGenEndDate());
        detail.setUseStartDate(tie.getUseStartDate());
        detail.setUseEndDate(tie.getUseEndDate());
        detail.setSource(tie.getSource());
        String busStatus = tie.getQTLineDetailBusStatus();
        // The business status is copied only when it is present, so a null status leaves the
        // QTLineDetail's own default in place.
        if (busStatus != null) {
            detail.setBusstatus(busStatus);
        }
        detail.setGenValue(tie.getGenValue());
        detail.setOwnValue(tie.getOwnValue());
        detail.setOwnOdValue(tie.getOwnOdValue());
        detail.setNoUseGenValue(tie.getNoUseGenValue());
        detail.setPastValue(tie.getPastValue());
        detail.setCarryDownedValue(tie.getCarryDownedValue());
        detail.setSettlementValue(tie.getSettlementValue());
        detail.setUsableValue(tie.getUsableValue());
        detail.setFreezeValue(tie.getFreezeValue());
        detail.setUsedValue(tie.getUsedValue());
        detail.setCanBeOdValue(tie.getCanBeOdValue());
        detail.setFrozenOdValue(tie.getFrozenOdValue());
        detail.setUseOdValue(tie.getUseOdValue());
        detail.setFmCdInvalidValue(tie.getFmCdInvalidValue());
        return detail;
    }


    /**
     * 将本次明细与旧明细匹配：先按bid剔除相同的旧明细，其余按来源、额度和日期都一致的旧明细关联。
     *
     * @param qtLineDetails 本次需要计算的明细
     * @param oldDetailMap  旧明细，按bid分组
     * @return 旧明细bid到本次明细bid的映射
     */
    private static Map<Long, Long> newDetailMatchOld(List<QTLineDetail> qtLineDetails, Map<Long, QTTieLineDetail> oldDetailMap) {
        // Stores old bid mapped to new bid, only for pairs found by comparing content. Old details
        // whose bid equals a new bid are consumed but never put in this map.
        Map<Long, Long> matchMap = WTCCollections.modifiableEmptyMap();
        List<QTLineDetail> needMatchDetails = Lists.newArrayListWithExpectedSize(qtLineDetails.size());
        for (QTLineDetail qtBillDeal : qtLineDetails) {
            Long qtDetailId = qtBillDeal.getBid();
            // Removing by bid does the bid-equality match. A new detail without a stored twin is
            // kept for content matching.
            QTTieLineDetail detail = oldDetailMap.remove(qtDetailId);
            if (detail == null) {
                needMatchDetails.add(qtBillDeal);
            }
        }
        // If every stored detail was already consumed by bid, no content matching is possible and
        // the map stays empty.
        if (WTCCollections.isEmpty(oldDetailMap)) {
            return matchMap;
        }
        // Each remaining new detail is paired with the first stored detail, in map iteration
        // order, that meets all the conditions below. That stored entry is then removed, so it can
        // pair at most once.
        for (QTLineDetail qtBillDeal : needMatchDetails) {
            Long matchOdId = 0L;
            for (Map.Entry<Long, QTTieLineDetail> entry : oldDetailMap.entrySet()) {
                QTTieLineDetail detail = entry.getValue();
                // A stored detail matches when its status is not "1", its source is the same, its
                // usable value equals the new own value, its can-be-overdrawn value equals the new
                // own overdraw value, and all four dates are equal. BigDecimal compareTo ignores
                // scale, so 8.0 matches 8.00.
                if (!"1".equals(detail.getQTLineDetailBusStatus()) && detail.getSource().equals(qtBillDeal.getSource()) && detail.getUsableValue().compareTo(qtBillDeal.getOwnValue()) == 0
                        && detail.getCanBeOdValue().compareTo(qtBillDeal.getOwnOdValue()) == 0
                        && detail.getGenStartDate().compareTo(qtBillDeal.getGenStartDate()) == 0 && detail.getGenEndDate().compareTo(qtBillDeal.getGenEndDate()) == 0
                        && detail.getUseStartDate().compareTo(qtBillDeal.getUseStartDate()) == 0 && detail.getUseEndDate().compareTo(qtBillDeal.getUseEndDate()) == 0) {
                    // Example: stored bids {10,11} and new bids {10,20}. Bid 10 is consumed by the
                    // bid match; if 11 matches 20 by content, the map becomes {11=20}.
                    matchMap.put(detail.getBid(), qtBillDeal.getBid());
                    matchOdId = detail.getBid();
                    break;
                }
            }
            // When no stored detail matched, matchOdId is still 0, so this removes the entry keyed
            // 0 if one exists.
            oldDetailMap.remove(matchOdId);
        }
        return matchMap;
    }

    /**
     * @param: allAttStd 所有数据节点
     * @param: applyRes 定额明细
     * @return: 结果为多条数据
     */
    private static List<QuotaAttItemValue> dealItemValue(QuotaContextStd context, List<QuotaAttItemValueStd> allAttStd, QTCalRule matchedRule, List<QTLineDetail> applyRes) {
        // Item specs are looked up by bid and chain date, which gives the version valid on that
        // date.
        AttItemSpecData attItemSpecData = context.getInitParamMust("ATT_ITEM_SPEC", AttItemSpecData.class);
        LocalDate chainDate = context.getChainDate();
        List<QuotaAttItemValue> resItemValue = Lists.newArrayListWithCapacity(10);
        // 取出可用的叶子节点
        List<QuotaAttItemValueStd> availableStd =
                allAttStd.stream()
                        .filter(dataNode -> dataNode.isLeaf() && QuotaAttItemType.AVAILABLE == dataNode.getAttItemInstance().getQuotaAttItemType())
                        .collect(Collectors.toList());
        // 根据原始规则计算的明细找出数据节点上的可用部分
        for (QTLineDetail applyRe : applyRes) {
            // Carry-down details are skipped. This matches their exclusion from the bill filtering
            // in evaluate.
            if (QuotaContextUtil.isCarryDown(applyRe, context)) continue;
            // 可用
            List<QuotaAttItemValueStd> availableParentNode = availableStd.stream()
                    .filter(std -> applyRe.getBid() == std.getAttItemInstance().getQtDetailId())
                    .collect(Collectors.toList());
            // 如果父节点为空，则抛异常
            if (WTCCollections.isEmpty(availableParentNode)) {
                throw new KDBizException(String.format(ResManager.loadKDString("%1$s该明细没有生成可用项目无法扣减。", "QTDeductEvaluatorHelper_0", "wtc-wtes-business", new Object[0]), applyRe.getBid()));
            }
            QuotaAttItemValueStd attItemValue = availableParentNode.get(0);
            // A rule found on a node replaces matchedRule for this detail. Because the local
            // variable is reassigned, later details without a node rule reuse the last
            // replacement.
            matchedRule = attItemValue.getMatchedRule() != null ? (QTCalRule) attItemValue.getMatchedRule() : matchedRule;
            // 可用
            if (isNonZero(applyRe.getFreezeValue()) || isNonZero(applyRe.getUsedValue()) || isNonZero(applyRe.getInvalidValue())) {
                // Every result starts from its own unwrapAndCopy call on the first available node,
                // and then gets a value, an item spec, a unit and a type.
                QuotaAttItemValue quotaAttItemValue = availableParentNode.get(0).unwrapAndCopy();
                QuotaAttItemInstance attItemInstance = quotaAttItemValue.getAttItemInstance();
                // The generation config version is picked by the node's org end day, but the item
                // spec is picked by chain date. The config entry is found by this detail's bid.
                QTGenConfig genConfig = (QTGenConfig) matchedRule.getGenConfig().getVersionByDate(quotaAttItemValue.getAttItemInstance().getOrgEndDay());
                QTGenConfigEntry configEntry = genConfig.getQtGenCfEntryByDetail(applyRe.getBid());
                long usableAttItem = configEntry.getUsableAttItem();
                // 根据ID和日期找到考勤项目
                AttItemSpec itemSpec = attItemSpecData.getByBidAndDate(usableAttItem, chainDate);
                attItemInstance.setItemValue(applyRe.getUsableValue());
                attItemInstance.setAttItemSpec(itemSpec);
                attItemInstance.setUntil(AttitemUnitEnum.of(itemSpec.getUnit()));
                attItemInstance.setQuotaAttItemType(QuotaAttItemType.AVAILABLE);
                // Only the available result is given the available nodes as parents. The using,
                // invalid and freeze results leave that field as unwrapAndCopy returned it.
                quotaAttItemValue.setParentDataNodes(availableParentNode.stream().map(QuotaDataNodeStd.class::cast).collect(Collectors.toList()));
                resItemValue.add(quotaAttItemValue);
            }
            // 处理使用
            if (isNonZero(applyRe.getUsedValue())) {
                // The using value is booked on the use config's useDuration item, with the version
                // chosen by the node's org end day.
                QuotaAttItemValue useItemValue = availableParentNode.get(0).unwrapAndCopy();
                // 找到考勤项目
                QuotaAttItemInstance attItemInstance = useItemValue.getAttItemInstance();
                QTUseConfig useConfig = (QTUseConfig) matchedRule.getUseConfig().getVersionByDate(attItemInstance.getOrgEndDay());
                long useDuration = useConfig.getUseDuration();
                AttItemSpec useItemSpec = attItemSpecData.getByBidAndDate(useDuration, chainDate);
                attItemInstance.setItemValue(applyRe.getUsedValue());
                attItemInstance.setAttItemSpec(useItemSpec);
                attItemInstance.setUntil(AttitemUnitEnum.of(useItemSpec.getUnit()));
                attItemInstance.setQuotaAttItemType(QuotaAttItemType.USING);
                useItemValue.setAttItemInstance(attItemInstance);
                resItemValue.add(useItemValue);
            }
            // 处理失效值
            if (isNonZero(applyRe.getInvalidValue())) {
                // The invalid value is also booked on the useDuration item and differs from the
                // using result only in its value and its INVALID_VALUE_ITEM type.
                QuotaAttItemValue invalidItemValue = availableParentNode.get(0).unwrapAndCopy();
                QuotaAttItemInstance attItemInstance = invalidItemValue.getAttItemInstance();
                QTUseConfig useConfig = (QTUseConfig) matchedRule.getUseConfig().getVersionByDate(attItemInstance.getOrgEndDay());
                long invalidItemId = useConfig.getUseDuration();
                AttItemSpec useItemSpec = attItemSpecData.getByBidAndDate(invalidItemId, chainDate);
                attItemInstance.setItemValue(applyRe.getInvalidValue());
                attItemInstance.setAttItemSpec(useItemSpec);
                attItemInstance.setUntil(AttitemUnitEnum.of(useItemSpec.getUnit()));
                attItemInstance.setQuotaAttItemType(QuotaAttItemType.INVALID_VALUE_ITEM);
                invalidItemValue.setAttItemInstance(attItemInstance);
                resItemValue.add(invalidItemValue);
            }
            // 处理冻结
            if (isNonZero(applyRe.getFreezeValue())) {
                // The frozen value is booked on the use config's freeze item, with the config
                // version again chosen by the node's org end day.
                QuotaAttItemValue freezeItemValue = availableParentNode.get(0).unwrapAndCopy();
                QuotaAttItemInstance attItemInstance = freezeItemValue.getAttItemInstance();
                // 找到考勤项目
                QTUseConfig useConfig = (QTUseConfig) matchedRule.getUseConfig().getVersionByDate(attItemInstance.getOrgEndDay());
                long freeze = useConfig.getFreeze();
                AttItemSpec itemSpec = attItemSpecData.getByBidAndDate(freeze, chainDate);
                attItemInstance.setItemValue(applyRe.getFreezeValue());
                attItemInstance.setAttItemSpec(itemSpec);
                attItemInstance.setUntil(AttitemUnitEnum.of(itemSpec.getUnit()));
                attItemInstance.setQuotaAttItemType(QuotaAttItemType.FREEZE);
                freezeItemValue.setAttItemInstance(attItemInstance);
                resItemValue.add(freezeItemValue);
            }
        }
        return resItemValue;
    }

    /**
     * @Description:是否非零
     * @param: o1
     * @return: boolean
     */
    private static boolean isNonZero(BigDecimal o1) {
        // Null counts as zero, and compareTo ignores scale, so 0.00 is zero as well.
        return (null != o1 && BigDecimal.ZERO.compareTo(o1) != 0);
    }
}
