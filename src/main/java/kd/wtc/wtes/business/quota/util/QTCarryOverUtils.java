/*
 * Builds and adjusts quota data nodes while quota balances carry over between period details.
 * Expired or earlier-period line details are picked, turned into AVAILABLE, overdraft and STANDARD
 * item nodes, and then pushed into the per-attendance-file runtime pool. The cache is read through
 * the context's "QT_RUN_TIME_CACHE" init param, which the pool-flushing and record-flushing
 * methods share. carryToNextOffset then pays one detail's overdrawn amount out of other details'
 * usable amounts. It rewrites those details in place and updates or appends their AVAILABLE and
 * QUIT_CODE nodes. Carry-down records are built with a fresh context id and flushed through the
 * same runtime.
 */
package kd.wtc.wtes.business.quota.util;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.CollectionUtils;
import kd.wtc.wtbs.common.enums.AttitemUnitEnum;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtes.business.core.VScope;
import kd.wtc.wtes.business.model.AttItemSpec;
import kd.wtc.wtes.business.model.AttItemSpecData;
import kd.wtc.wtes.business.model.EvaluationRuleModel;
import kd.wtc.wtes.business.model.rlqt.QTCalRule;
import kd.wtc.wtes.business.model.rlqt.QTCarryDown;
import kd.wtc.wtes.business.model.rlqt.QTGenConfig;
import kd.wtc.wtes.business.model.rlqt.QTGenConfigEntry;
import kd.wtc.wtes.business.model.rlqt.QTOverDraw;
import kd.wtc.wtes.business.model.rlqt.qtenum.QTOffsetMethodEnum;
import kd.wtc.wtes.business.model.rlqt.qtenum.QTOffsetSeqEnum;
import kd.wtc.wtes.business.quota.datanode.QuotaAttItemValue;
import kd.wtc.wtes.business.quota.datanode.QuotaAttItemValueStd;
import kd.wtc.wtes.business.quota.datanode.QuotaDataNode;
import kd.wtc.wtes.business.quota.model.QuotaAttItemInstance;
import kd.wtc.wtes.business.quota.model.QuotaAttItemType;
import kd.wtc.wtes.business.quota.model.QuotaDetailType;
import kd.wtc.wtes.business.quota.model.QuotaRunTimeCache;
import kd.wtc.wtes.business.quota.std.QuotaContextStd;
import kd.wtc.wtp.business.cumulate.trading.QTRuntime;
import kd.wtc.wtp.business.cumulate.trading.model.QTCarryDownRecord;
import kd.wtc.wtp.business.cumulate.trading.model.QTLineDetail;

public class QTCarryOverUtils {
    private static final Log LOG = LogFactory.getLog(QTCarryOverUtils.class);

    /**
     * Offsets the overdrawn amount of the detail behind attItemValueStd against other details'
     * usable amounts, only for the TO_CUR_PERIOD method. It mutates the QTLineDetail objects in
     * qtDetails and appends new nodes to quotaDataNodeList. Example with the source overdrawn 5
     * and offset 0: a first candidate with usable 3 (balance 0) is drained to usable 0, balance 3,
     * offset 3. A second candidate with usable 4 then covers the rest, 2. It ends with usable 2
     * and balance 2, and the source offset becomes 5.
     */
    public static void carryToNextOffset(QTCarryDown carryDown, List<QTLineDetail> qtDetails, QuotaAttItemValue attItemValueStd, List<QuotaAttItemValue> quotaDataNodeList,
                                         List<QuotaAttItemValue> availableStds, Map<Long, List<QuotaAttItemValueStd>> parentDataNodes) {
        String offsetMethod = carryDown.getOffsetMethod();
        Long qtDetailId = attItemValueStd.getAttItemInstance().getQtDetailId();
        if (QTOffsetMethodEnum.TO_CUR_PERIOD.getMethod().equals(offsetMethod)) {
            // The source detail is matched by bid. If it is absent, or its used overdraft is zero
            // or negative, there is nothing to offset and the method returns without changes.
            QTLineDetail qtLineDetail =
                qtDetails.stream().filter(qt -> qt.getBid() == qtDetailId).findFirst().orElse(null);
            if (qtLineDetail == null) {
                return;
            }
            if (BigDecimal.ZERO.compareTo(qtLineDetail.getUseOdValue()) >= 0) {
                return;
            }
            // availableStds supplies, per candidate detail id, the node that is used as a template
            // for new nodes and whose item value is rewritten. The loop takes the first node in
            // each group.
            Map<Long, List<QuotaAttItemValue>> map =
                availableStds.stream().collect(Collectors.groupingBy(std -> std.getAttItemInstance().getQtDetailId()));
            // Candidates exclude the source detail itself and keep only details with a strictly
            // positive usable value, so already drained details are never touched.
            List<QTLineDetail> needQtLineDetails = qtDetails.stream()
                .filter(qt -> qt.getBid() != qtDetailId && BigDecimal.ZERO.compareTo(qt.getUsableValue()) < 0)
                .collect(Collectors.toList());
            // Order decides which details are consumed first: by use end date or by use start
            // date, with creation time as a tie-breaker. Any other offset sequence keeps the
            // incoming order of qtDetails.
            if (QTOffsetSeqEnum.OFFSET_USEENDDATE.getCode().equals(carryDown.getOffsetSeq())) {
                needQtLineDetails = needQtLineDetails.stream().sorted(Comparator.comparing(QTLineDetail::getUseEndDate)
                    .thenComparing(QTLineDetail::getCreateTime)).collect(Collectors.toList());
            } else if (QTOffsetSeqEnum.OFFSET_USESTARTDATE.getCode().equals(carryDown.getOffsetSeq())) {
                needQtLineDetails = needQtLineDetails.stream().sorted(Comparator.comparing(QTLineDetail::getUseStartDate)
                    .thenComparing(QTLineDetail::getCreateTime)).collect(Collectors.toList());
            }

            // 已有数据节点按明细ID分组
            Map<Long, List<QuotaAttItemValue>> useMap =
                quotaDataNodeList.stream().map(QuotaAttItemValue.class::cast).collect(Collectors.groupingBy(dt -> dt.getAttItemInstance().getQtDetailId()));
            // useOdValue is reduced in every pass by the offset recorded on the source so far, so
            // it holds the part still to be covered.
            BigDecimal useOdValue = qtLineDetail.getUseOdValue();
            for (QTLineDetail useQtLineDetail : needQtLineDetails) {
                BigDecimal balanceUseOdValue = qtLineDetail.getBalanceUseOdValue();
                // Stops once the offset already recorded on the source equals its whole
                // overdrawn amount.
                if (balanceUseOdValue.compareTo(qtLineDetail.getUseOdValue()) == 0) {
                    return;
                }
                // Existing nodes of this candidate, grouped by item type code, so the AVAILABLE
                // and QUIT_CODE nodes can be updated in place instead of duplicated.
                Map<String, List<QuotaAttItemValue>> quotaMap = new HashMap<>();
                List<QuotaAttItemValue> quotaAttItemValueStds = useMap.get(useQtLineDetail.getBid());
                if (!WTCCollections.isEmpty(quotaAttItemValueStds)) {
                    quotaMap = quotaAttItemValueStds.stream().collect(Collectors.groupingBy(dt -> dt.getAttItemInstance().getQuotaAttItemType().code));
                }
                QuotaAttItemValue balanceAttItemValueStd = map.get(useQtLineDetail.getBid()).get(0);
                BigDecimal usableValue = useQtLineDetail.getUsableValue();
                useOdValue = qtLineDetail.getUseOdValue().subtract(balanceUseOdValue);
                // The candidate's usable value covers the remaining overdraft. Usable drops by
                // that amount, balance grows by it, and the source is marked fully offset before
                // the method returns.
                if (usableValue.compareTo(useOdValue) >= 0) {
                    BigDecimal balanceValue = useQtLineDetail.getUsableValue().subtract(useOdValue);
                    useQtLineDetail.setUsableValue(balanceValue);
                    BigDecimal balance = useQtLineDetail.getBalance().add(useOdValue);
                    useQtLineDetail.setBalance(balance);
                    qtLineDetail.setBalanceUseOdValue(qtLineDetail.getUseOdValue());
                    List<QuotaAttItemValue> avstds = quotaMap.get(QuotaAttItemType.AVAILABLE.code);
                    balanceAttItemValueStd.getAttItemInstance().setItemValue(balanceValue);
                    if (WTCCollections.isEmpty(avstds)) {
                        quotaDataNodeList.add(bulidAttItem(balanceAttItemValueStd, balanceValue, carryDown, QuotaAttItemType.AVAILABLE, parentDataNodes));
                    } else {
                        avstds.get(0).getAttItemInstance().setItemValue(balanceValue);
                    }
                    List<QuotaAttItemValue> quitstds = quotaMap.get(QuotaAttItemType.QUIT_CODE.code);
                    if (WTCCollections.isEmpty(quitstds)) {
                        quotaDataNodeList.add(bulidAttItem(balanceAttItemValueStd, balance, carryDown, QuotaAttItemType.QUIT_CODE, parentDataNodes));
                    } else {
                        quitstds.get(0).getAttItemInstance().setItemValue(balance);
                    }
                    return;
                } else {
                    BigDecimal balanceValue = useQtLineDetail.getBalance();
                    balanceValue = balanceValue.add(usableValue);
                    useQtLineDetail.setBalance(balanceValue);
                    useQtLineDetail.setUsableValue(BigDecimal.ZERO);
                    balanceUseOdValue = balanceUseOdValue.add(usableValue);
                    qtLineDetail.setBalanceUseOdValue(balanceUseOdValue);
                    balanceAttItemValueStd.getAttItemInstance().setItemValue(balanceValue);
                    List<QuotaAttItemValue> avstds = quotaMap.get(QuotaAttItemType.AVAILABLE.code);
                    // The template's value ends at zero here, matching the drained candidate; the
                    // value set on the line above is replaced.
                    balanceAttItemValueStd.getAttItemInstance().setItemValue(BigDecimal.ZERO);
                    if (WTCCollections.isEmpty(avstds)) {
                        quotaDataNodeList.add(bulidAttItem(balanceAttItemValueStd, BigDecimal.ZERO, carryDown, QuotaAttItemType.AVAILABLE, parentDataNodes));
                    } else {
                        avstds.get(0).getAttItemInstance().setItemValue(BigDecimal.ZERO);
                    }
                    List<QuotaAttItemValue> quitstds = quotaMap.get(QuotaAttItemType.QUIT_CODE.code);
                    if (WTCCollections.isEmpty(quitstds)) {
                        quotaDataNodeList.add(bulidAttItem(balanceAttItemValueStd, balanceValue, carryDown, QuotaAttItemType.QUIT_CODE, parentDataNodes));
                    } else {
                        quitstds.get(0).getAttItemInstance().setItemValue(balanceValue);
                    }
                }
            }
        }
    }

    /**
     * Clones the template node's instance with a new value and item type, keeping its detail id,
     * spec, unit, source, quota type and period fields. The evaluation rule points at the
     * carry-down config under the "wtp_qtcarrydown" entity name, and the matched rule is
     * inherited.
     */
    private static QuotaAttItemValue bulidAttItem(QuotaAttItemValue attItemValueStd, BigDecimal carryRoundResult,
        QTCarryDown carryDown, QuotaAttItemType quotaAttItemType, Map<Long, List<QuotaAttItemValueStd>> parentDataNodes) {
        QuotaAttItemInstance instance = attItemValueStd.getAttItemInstance();
        QuotaAttItemInstance carryInstance =
            new QuotaAttItemInstance(instance.getQtDetailId(), instance.getAttItemSpec(), carryRoundResult,
                instance.getUntil(), quotaAttItemType, instance.getSource(), instance.getQttypeId(),
                instance.getPeriodcircleId(), instance.getPeriodNum(), instance.getPeriodAttribtion());
        QuotaAttItemValue carryAttItemValue = QuotaAttItemValue.builder().attItemInstance(carryInstance)
            .matchedRule(attItemValueStd.getMatchedRule())
            .evaluationRule(EvaluationRuleModel.of(carryDown.getId(), "wtp_qtcarrydown")).build();
        // A parent link is set only when QuotaContextUtil finds a parent in parentDataNodes;
        // otherwise the new node has no parent list.
        QuotaAttItemValueStd quotaAttItemValueStd = QuotaContextUtil.getParentDataNode(attItemValueStd, parentDataNodes);
        if (quotaAttItemValueStd != null) {
            carryAttItemValue.setParentDataNodes(Collections.singletonList(quotaAttItemValueStd));
        }
        // 设置子数据节点的时间范围与上一个扣减数据的时间范围一致
        carryAttItemValue.getAttItemInstance().setGenStartDate(instance.getGenStartDate());
        carryAttItemValue.getAttItemInstance().setGenEndDate(instance.getGenEndDate());
        carryAttItemValue.getAttItemInstance().setUseStartDate(instance.getUseStartDate());
        carryAttItemValue.getAttItemInstance().setUseEndDate(instance.getUseEndDate());
        carryAttItemValue.getAttItemInstance().setOrgEndDay(instance.getOrgEndDay());
        carryAttItemValue.getAttItemInstance().setAttFileVId(instance.getAttFileVId());
        carryAttItemValue.getAttItemInstance().setAttFileBoId(instance.getAttFileBoId());
        return carryAttItemValue;
    }

    /**
     * 找到需要结转的配额明细，周期数在当前周期数之前但是结束日期不小于计算周期的开始
     */
    public static List<QTLineDetail> getNeedCarryDownDetailBeforePeriod(QuotaContextStd contextStd, Long attFileBid) {
        // The calculation circle's start date is the cutoff. A detail whose use end date equals
        // this start date is still kept by the last filter.
        Date startDate = contextStd.getCircleRestVo().getStartDate();
        // 找到配额周期数的明细,包含过期的
        List<QTLineDetail> berforPeriodNumDetails = QuotaContextUtil.getBeforeCurPeriodNum(contextStd, attFileBid,
            contextStd.getCircleRestVo().getIndex(), contextStd.getQuotaTypeId(), contextStd.getCircleRestVo().getCycSetId());
        // Keeps only details with business status "0" that QuotaContextUtil judges as needing
        // carry-down. Expired details from earlier period numbers survive only while their use
        // window reaches the current circle.
        return berforPeriodNumDetails.stream()
            .filter(qtLineDetail -> qtLineDetail.getBusstatus().equals("0"))
            // 是否需要结转
            .filter(qtLineDetail -> QuotaContextUtil.isNeedCarryDown(qtLineDetail, contextStd)).filter(
                qtLineDetail -> qtLineDetail.getUseEndDate().compareTo(startDate) >= 0).collect(Collectors.toList());
    }

    /**
     * 构建时间范围前的配额明细指标项
     */
    public static void buildBeforePeriodNumDetailItem(QuotaContextStd contextStd, Long attFileBid, List<QTLineDetail> qtLineDetails, List<QuotaAttItemValue> quotaAttItemValues) {
        if (WTCCollections.isEmpty(qtLineDetails)) {
            return;
        }
        AttItemSpecData attItemSpecData = contextStd.getInitParamMust("ATT_ITEM_SPEC", AttItemSpecData.class);
        QTCalRule matchCalRule;
        QTGenConfigEntry qtGenConfigEntry;
        // The matched rule and generation config entry come from the first existing node, with the
        // config version chosen by that node's org end day. With no nodes they are read from
        // line-scope variables "rule" and "configEntry" suffixed with the current detail's index
        // key.
        if (!CollectionUtils.isEmpty(quotaAttItemValues)) {
            matchCalRule = (QTCalRule) quotaAttItemValues.get(0).getMatchedRule();
            QTGenConfig qtGenConfig = matchCalRule.getGenConfig().getVersionByDate(quotaAttItemValues.get(0).getAttItemInstance().getOrgEndDay());
            qtGenConfigEntry = qtGenConfig.getQtGenCfEntryByDetail(quotaAttItemValues.get(0).getAttItemInstance().getQtDetailId());
        } else {
            String key = contextStd.getCurDetailLogicKey().getIndexKey();
            String rule = "rule" + key;
            String configEntry = "configEntry" + key;
            matchCalRule = (QTCalRule) contextStd.getVariable(rule, VScope.LINE);
            qtGenConfigEntry = (QTGenConfigEntry) contextStd.getVariable(configEntry, VScope.LINE);
        }
        // Overdraft nodes are built only when the rule has an overdraft config with a version
        // valid on the chain date. Without one, only AVAILABLE and STANDARD nodes are produced.
        QTOverDraw qtOverDraw = null;
        if (matchCalRule.getOverDraw() != null) {
            qtOverDraw = matchCalRule.getOverDraw().getVersionByDate(contextStd.getChainDate());
        }
        if (null == qtOverDraw) {
            LOG.warn("QTCarryOverEvaluator not found stdAttItemSpec");
        }
        // Ids of details that already have nodes; such details are skipped, and each newly handled
        // id is added too, so duplicates in qtLineDetails yield nodes only once.
        Set<Long> exitItemDetilIds = quotaAttItemValues.stream().map(quotaAttItemValue -> quotaAttItemValue.getAttItemInstance().getQtDetailId()).collect(Collectors.toSet());

        for (QTLineDetail qtLineDetail : qtLineDetails) {
            if (exitItemDetilIds.contains(qtLineDetail.getBid())) {
                continue;
            }
            // The detail's own usable item bid wins. A null or 0 bid falls back to the config
            // entry's usable item, and the spec is then resolved as of the chain date.
            long useAttItem = (qtLineDetail.getUsablevalueItemBid() == null || qtLineDetail.getUsablevalueItemBid() == 0) ? qtGenConfigEntry.getUsableAttItem() : qtLineDetail.getUsablevalueItemBid();
            AttItemSpec useAttItemSpec = attItemSpecData.getByBidAndDate(useAttItem, contextStd.getChainDate());
            if (useAttItemSpec == null) {
                LOG.warn("QTCarryOverEvaluator not found useAttItemSpec");
                continue;
            }
            // 构建可用数据节点
            QuotaAttItemValue useInstance = bulidAttItemByLineDetail(qtLineDetail, useAttItemSpec, qtLineDetail.getUsableValue(), contextStd, QuotaAttItemType.AVAILABLE, matchCalRule);
            quotaAttItemValues.add(useInstance);
            // The overdraft-available node is added only for a positive can-be-overdrawn value,
            // using the overdraft config's can-overdraw item.
            if (qtLineDetail.getCanBeOdValue().compareTo(BigDecimal.ZERO) > 0 && qtOverDraw != null) {
                // 构建可透支额度
                AttItemSpec canBeOdAttItemSpec = attItemSpecData.getByBidAndDate(qtOverDraw.getCanOdValue(), contextStd.getChainDate());
                if (canBeOdAttItemSpec != null) {
                    QuotaAttItemValue canBeOdInstance = bulidAttItemByLineDetail(qtLineDetail, canBeOdAttItemSpec, qtLineDetail.getCanBeOdValue(), contextStd, QuotaAttItemType.OVERDRAW_AVAILABLE, matchCalRule);
                    quotaAttItemValues.add(canBeOdInstance);
                } else {
                    LOG.warn("QTCarryOverEvaluator not found canBeOdAttItemSpec");
                }
            }
            // The overdrawn node is added only for a positive used overdraft, using the overdraft
            // config's overtime item.
            if (qtLineDetail.getUseOdValue().compareTo(BigDecimal.ZERO) > 0 && qtOverDraw != null) {
                // 构建已透支额度数据节点
                AttItemSpec useOdItemSpec = attItemSpecData.getByBidAndDate(qtOverDraw.getOverTimeAttItem(), contextStd.getChainDate());
                QuotaAttItemValue useOdInstance = bulidAttItemByLineDetail(qtLineDetail, useOdItemSpec, qtLineDetail.getUseOdValue(), contextStd, QuotaAttItemType.OVERDRAWN, matchCalRule);
                quotaAttItemValues.add(useOdInstance);
            }
            // STANDARD carries the detail's own value and picks its item like the usable item: the
            // detail's gen item bid, or the config entry's result item when that bid is null or 0.
            long starAttItem = (qtLineDetail.getGenItemBid() == null || qtLineDetail.getGenItemBid() == 0) ? qtGenConfigEntry.getResultAttItem() : qtLineDetail.getGenItemBid();
            AttItemSpec starAttItemSpec = attItemSpecData.getByBidAndDate(starAttItem, contextStd.getChainDate());
            if (starAttItemSpec == null) {
                LOG.warn("QTCarryOverEvaluator not found useAttItemSpec");
                // Skipping here leaves the AVAILABLE and overdraft nodes already added for this
                // detail, but its id is not recorded in exitItemDetilIds.
                continue;
            }
            QuotaAttItemValue starInstance = bulidAttItemByLineDetail(qtLineDetail, starAttItemSpec, qtLineDetail.getOwnValue(), contextStd, QuotaAttItemType.STANDARD, matchCalRule);
            // 记录已生成数据的明细ID，避免重复生成
            exitItemDetilIds.add(qtLineDetail.getBid());
            quotaAttItemValues.add(starInstance);
        }
    }

    /**
     * Creates a node straight from a line detail, taking the unit from the spec and the source
     * through QuotaDetailType.of. Period attribution is the circle's assign date. Unlike
     * bulidAttItem, no evaluation rule or parent is set, and org end day is the chain date rather
     * than a copied value.
     */
    private static QuotaAttItemValue bulidAttItemByLineDetail(QTLineDetail qtLineDetail, AttItemSpec stdAttItemSpec, BigDecimal itemValue, QuotaContextStd contextStd, QuotaAttItemType quotaAttItemType, QTCalRule qtCalRule) {
        QuotaAttItemInstance quotaAttItemInstance = new QuotaAttItemInstance(qtLineDetail.getBid(), stdAttItemSpec, itemValue, AttitemUnitEnum.of(stdAttItemSpec.getUnit()), quotaAttItemType,
            QuotaDetailType.of(qtLineDetail.getSource()), qtLineDetail.getQtTypeId(), qtLineDetail.getpCycleId(), qtLineDetail.getPeriodNum(), contextStd.getCircleRestVo().getAssignDate());
        quotaAttItemInstance.setGenStartDate(qtLineDetail.getGenStartDate());
        quotaAttItemInstance.setGenEndDate(qtLineDetail.getGenEndDate());
        quotaAttItemInstance.setUseStartDate(qtLineDetail.getUseStartDate());
        quotaAttItemInstance.setUseEndDate(qtLineDetail.getUseEndDate());
        quotaAttItemInstance.setOrgEndDay(contextStd.getChainDate());
        quotaAttItemInstance.setAttFileVId(qtLineDetail.getAttFileVid());
        quotaAttItemInstance.setAttFileBoId(qtLineDetail.getAttFileBoId());
        // Cross start and end dates of the detail are kept on the instance as its change range.
        quotaAttItemInstance.setChangeEnd(qtLineDetail.getCrossEnddate());
        quotaAttItemInstance.setChangeSatrt(qtLineDetail.getCrossStartdate());
        QuotaAttItemValue quotaAttItemvalue = QuotaAttItemValue.builder().attItemInstance(quotaAttItemInstance).build();
        quotaAttItemvalue.setMatchedRule(qtCalRule);
        return quotaAttItemvalue;
    }


    /**
     * 将过期生成的需要结转明细加入内存池中
     */
    public static void beforePeriodDetailFlushPool(QuotaContextStd contextStd, Long attFileBid,
        List<QuotaAttItemValue> quotaDataNodeList) {
        if (WTCCollections.isEmpty(quotaDataNodeList)) {
            return;
        }
        QuotaRunTimeCache quotaRunTimeCache = (QuotaRunTimeCache)contextStd.getInitParam("QT_RUN_TIME_CACHE");
        QTRuntime qtRuntime = quotaRunTimeCache.getRunTimeByAttFileBoId(attFileBid);
        // 已经在内存池中的记录无需再次更新
        Collection<QTLineDetail> qtLineDetails = qtRuntime.getAllDirtyDetail();
        Set<Long> needCacheDetailIdSet = qtLineDetails.stream().map(QTLineDetail::getBid).collect(Collectors.toSet());
        Set<Long> needFlushDetailIdSet = new HashSet<>(16);
        // Every item instance of every node is checked, so one detail id seen through several
        // nodes is still collected once by the set.
        for (QuotaDataNode quotaDataNode : quotaDataNodeList) {
            for (QuotaAttItemInstance attItemInstance : quotaDataNode.getAttItemInstances()) {
                if (!needCacheDetailIdSet.contains(attItemInstance.getQtDetailId())) {
                    needFlushDetailIdSet.add(attItemInstance.getQtDetailId());
                }
            }
        }
        // 需要更新到内存池中的数据
        String expireDetailKey = QuotaContextUtil.expireDetailKey(contextStd, attFileBid);
        // The candidate details come from the line-scope variable under QuotaContextUtil's
        // expire-detail key. The node ids only select among them; ids with no matching detail
        // there are ignored.
        List<QTLineDetail> needCarryDownDetails = (List<QTLineDetail>)contextStd.getVariable(expireDetailKey, VScope.LINE);
        List<QTLineDetail> needFlushDetails =
            needCarryDownDetails.stream().filter(qtLineDetail -> needFlushDetailIdSet.contains(qtLineDetail.getBid()))
                .collect(Collectors.toList());
        qtRuntime.plusPoolAndMarkDirty(needFlushDetails);
    }

    /**
     * 更新明细结转记录
     */
    public static void buildAndFlushCarryDownRecord(QuotaContextStd contextStd, QTLineDetail qtLineDetail,
        String carryMethod) {
        // Builds the record first, which also stores the new record id on the detail, then flushes
        // it through the detail's runtime.
        QTCarryDownRecord carryDownRecord = getCarryDownRecord(contextStd, qtLineDetail, carryMethod);
        flushCarryDownRecord(contextStd, qtLineDetail, carryDownRecord);
    }

    public static void flushCarryDownRecord(QuotaContextStd contextStd, QTLineDetail qtLineDetail, QTCarryDownRecord carryDownRecord) {
        QuotaRunTimeCache quotaRunTimeCache = (QuotaRunTimeCache)contextStd.getInitParam("QT_RUN_TIME_CACHE");
        // The runtime is looked up by the detail's attendance file business object id, so the
        // record lands in that file's pool.
        QTRuntime qtRuntime = quotaRunTimeCache.getRunTimeByAttFileBoId(qtLineDetail.getAttFileBoId());
        qtRuntime.flushQTCarryDownRecord(Collections.singletonList(carryDownRecord));
    }

    /**
     * Snapshots the detail's carried-down, invalid overdraft, past, depart, settlement and carried
     * can-be-overdrawn values into a new record with an id from the context. The detail is linked
     * back to the record through its carry-down record id.
     */
    public static QTCarryDownRecord getCarryDownRecord(QuotaContextStd contextStd, QTLineDetail qtLineDetail, String carryMethod) {
        // 构建明细的结转记录
        QTCarryDownRecord carryDownRecord = new QTCarryDownRecord();
        carryDownRecord.setId(contextStd.genLongId());
        carryDownRecord.setCarryMethod(carryMethod);
        carryDownRecord.setQtlineDetailId(qtLineDetail.getBid());
        carryDownRecord.setCarryDownedValue(qtLineDetail.getCarryDownedValue());
        carryDownRecord.setCanBeodInvlidvalue(qtLineDetail.getCanBeodInvlidvalue());
        carryDownRecord.setPastValue(qtLineDetail.getPastValue());
        carryDownRecord.setDepartValue(qtLineDetail.getDepartValue());
        carryDownRecord.setSettlementValue(qtLineDetail.getSettlementValue());
        carryDownRecord.setCdCanBeOdValue(qtLineDetail.getCdCanBeOdValue());
        qtLineDetail.setCarryDownRecordId(carryDownRecord.getId());
        return carryDownRecord;
    }
}
