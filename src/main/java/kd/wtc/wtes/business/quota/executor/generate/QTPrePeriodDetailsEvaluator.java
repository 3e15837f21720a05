/*
 * Carries quota detail lines over from the previous period into the current one, turns them into
 * enjoyment and available attendance items, and offsets previous-period overdrafts against the
 * available quota. doEvaluate collects carry-down details from several places: the current
 * period's persisted details, the LINE-scope cache, the previous period's cache, or a previous
 * attendance file when quota crosses organisations. It gives each detail a fresh id and builds its
 * items, then optionally replaces available values with the instalment issued for this period.
 * overdraw then consumes positive effective available items to repay overdrafts and returns
 * deduction items, which are merged per detail id before updateLineDate writes usable value and
 * balance back onto the cached details. All methods share one mutable list, the cached details
 * stored under the current detail key, which doEvaluate and overdraw both append to in place.
 */
package kd.wtc.wtes.business.quota.executor.generate;

import com.alibaba.fastjson.JSON;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.id.IDService;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.wtc.wtbs.business.IEntity;
import kd.wtc.wtbs.business.model.CircleRestVo;
import kd.wtc.wtbs.common.enums.AttitemUnitEnum;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtes.business.core.VScope;
import kd.wtc.wtes.business.model.AttFileModel;
import kd.wtc.wtes.business.model.AttItemSpec;
import kd.wtc.wtes.business.model.AttItemSpecData;
import kd.wtc.wtes.business.model.rlqt.QTCalRule;
import kd.wtc.wtes.business.model.rlqt.QTCarryDown;
import kd.wtc.wtes.business.model.rlqt.QTGenConfig;
import kd.wtc.wtes.business.model.rlqt.QTGenConfigEntry;
import kd.wtc.wtes.business.model.rlqt.QTIssueRecordTable;
import kd.wtc.wtes.business.model.rlqt.QTPoolHolder;
import kd.wtc.wtes.business.model.rlqt.qtenum.QTCrossMangOrgEnum;
import kd.wtc.wtes.business.model.rlqt.qtenum.QTOffsetSeqEnum;
import kd.wtc.wtes.business.quota.QuotaMsgLevel;
import kd.wtc.wtes.business.quota.accessor.QTPoolAccessor;
import kd.wtc.wtes.business.quota.accessor.QTPoolAccessorFactory;
import kd.wtc.wtes.business.quota.datanode.QuotaAttItemValue;
import kd.wtc.wtes.business.quota.datanode.QuotaAttItemValueStd;
import kd.wtc.wtes.business.quota.model.InstallmentIssueEnum;
import kd.wtc.wtes.business.quota.model.IssueInstallmentByRecordParam;
import kd.wtc.wtes.business.quota.model.OverdrawParam;
import kd.wtc.wtes.business.quota.model.QuotaAttItemInstance;
import kd.wtc.wtes.business.quota.model.QuotaAttItemStatus;
import kd.wtc.wtes.business.quota.model.QuotaAttItemType;
import kd.wtc.wtes.business.quota.model.QuotaDetailType;
import kd.wtc.wtes.business.quota.model.QuotaRunTimeCache;
import kd.wtc.wtes.business.quota.model.VestTypeEnum;
import kd.wtc.wtes.business.quota.std.QuotaContextStd;
import kd.wtc.wtes.business.quota.std.QuotaDataNodeStd;
import kd.wtc.wtes.business.quota.std.QuotaDataResultStd;
import kd.wtc.wtes.business.quota.std.QuotaEvaluatorStd;
import kd.wtc.wtes.business.quota.std.QuotaMessageStd;
import kd.wtc.wtes.business.quota.util.InstallmentIssueUtils;
import kd.wtc.wtes.business.quota.util.QuotaContextUtil;
import kd.wtc.wtes.business.quota.util.QuotaDetailClearUtils;
import kd.wtc.wtes.common.util.CollectionUtils;
import kd.wtc.wtp.business.cumulate.trading.QTRuntime;
import kd.wtc.wtp.business.cumulate.trading.model.DetailLogicKey;
import kd.wtc.wtp.business.cumulate.trading.model.QTIssueRecord;
import kd.wtc.wtp.business.cumulate.trading.model.QTLineDetail;

/**
 * Keeps no per-call state in fields; everything travels through the context, the pool accessor and
 * the lists passed between the private methods.
 */
public class QTPrePeriodDetailsEvaluator implements QuotaEvaluatorStd {

    private static final Log LOG = LogFactory.getLog(QTPrePeriodDetailsEvaluator.class);

    /**
     * 结转上期明细并处理上期透支，生成享受、可用及结余属性项
     */
    @Override
    public QuotaDataResultStd doEvaluate(QuotaContextStd context) {
        // Hands every data node to the two-argument overload, which does its own filtering, so
        // callers need not pre-select nodes.
        return doEvaluate(context, context.getAllDataNodes());
    }

    @Override
    public QuotaDataResultStd doEvaluate(QuotaContextStd context, List<QuotaDataNodeStd> dataNodes) {
        // Collects available items from carried-down details, current enjoyment leaves and
        // overdrafts; enjoyment and merged deduction items are appended only at the end, so the
        // result lists available items first, then enjoyment, then deduction.
        List<QuotaAttItemValue> avAttItemValues = new ArrayList<>(16);
        List<QuotaAttItemValueStd> quotaAttStds = new ArrayList<>(16);
        // 当前属性项
        if (!CollectionUtils.isEmpty(dataNodes)) {
            // Every node is cast to QuotaAttItemValueStd, so a node of any other type fails here
            // with a ClassCastException.
            quotaAttStds = dataNodes.stream().map(QuotaAttItemValueStd.class::cast).collect(Collectors.toList());
            // Only leaf nodes of type DURATION_ENJOYMENT are kept; these are the current period's
            // own enjoyment items, which later get a matching available item.
            quotaAttStds = quotaAttStds.stream()
                .filter(dataNode -> dataNode.isLeaf()
                && QuotaAttItemType.DURATION_ENJOYMENT == dataNode.getAttItemInstance().getQuotaAttItemType())
                .collect(Collectors.toList());
        }
        CircleRestVo circleRestVo = context.getCircleRestVo();
        // A missing cycle configuration aborts the whole evaluation with an exception, unlike a
        // missing rule, which only excludes this node.
        if (circleRestVo == null) {
            throw new KDBizException(ResManager.loadKDString("没有期间循环配置。", "QTPrePeriodDetailsEvaluator_2",
                    "wtc-wtes-business", new Object[0]));
        }
        // periodNum is the position within the cycle; only values above 1 have an earlier period
        // in the same cycle to read from the cache.
        int periodNum = circleRestVo.getIndex();
        long preCycleId = circleRestVo.getCycSetId();
        Long qtTypeId = context.getQuotaTypeId();
        LocalDate localDate = context.getChainDate();

        AttFileModel attFileModel = QuotaContextUtil.getAttFileModle(context);
        // The index key of the current detail logic key names the LINE-scope list of cached
        // details, and prefixed with "rule" or "configEntry" it also names the cached rule and
        // generation entry.
        String key = context.getCurDetailLogicKey().getIndexKey();
        QTGenConfigEntry qtGenConfigEntry = null;
        QTGenConfig firstQtGenConfig = null;
        QTCalRule firstQtCalRule = null;
        // The rule, config version and entry come from the first current enjoyment leaf, with the
        // version chosen by that leaf's org end day; without leaves they are read from LINE-scope
        // variables, and the version is chosen by the chain date.
        if (!CollectionUtils.isEmpty(quotaAttStds)) {
            firstQtCalRule = (QTCalRule)quotaAttStds.get(0).getMatchedRule();
            firstQtGenConfig = (QTGenConfig)firstQtCalRule.getGenConfig()
                .getVersionByDate(quotaAttStds.get(0).getAttItemInstance().getOrgEndDay());
            qtGenConfigEntry = firstQtGenConfig
                .getQtGenCfEntryByDetail(quotaAttStds.get(0).getAttItemInstance().getQtDetailId());
        } else {
            String rule = "rule" + key;
            String configEntry = "configEntry" + key;
            firstQtCalRule = (QTCalRule)context.getVariable(rule, VScope.LINE);
            if (firstQtCalRule != null) {
                firstQtGenConfig = (QTGenConfig)firstQtCalRule.getGenConfig().getVersionByDate(localDate);
            }
            qtGenConfigEntry = (QTGenConfigEntry)context.getVariable(configEntry, VScope.LINE);
        }

        // If any of the three cannot be resolved, the node is excluded with an INFO message; this
        // happens before anything is written to the context.
        if (firstQtCalRule == null || firstQtGenConfig == null || qtGenConfigEntry == null) {
            return QuotaDataResultStd.exclusion(new QuotaMessageStd(QuotaMsgLevel.INFO,
                    ResManager.loadKDString(
                            "未匹配“定额规则”下的计算规则，请检查“考勤档案”下“定额方案”内的“定额规则”的配置项。",
                            "QTPrePeriodDetailsEvaluator_1", "wtc-wtes-business", new Object[0])));
        }

        // The attribute-item spec table is required; getInitParamMust is used so a missing table
        // is not silently treated as empty.
        AttItemSpecData attItemSpecData = context.getInitParamMust("ATT_ITEM_SPEC", AttItemSpecData.class);

        List<QuotaAttItemValue> emjoyAttItemValues = new ArrayList<>(16);
        List<QTLineDetail> currLineDetails = new ArrayList<>(16);
        List<QTLineDetail> preOdLineDetails = new ArrayList<>(16);
        // 当期缓存的明细
        List<QTLineDetail> qtLineDetails = (List<QTLineDetail>)context.getVariable(key, VScope.LINE);
        // A missing or empty cached list is replaced by a new one registered under the same key,
        // so additions made later in this call are visible in the context.
        if (CollectionUtils.isEmpty(qtLineDetails)) {
            qtLineDetails = new ArrayList<>(16);
            context.setVariable(key, qtLineDetails, VScope.LINE);
        }
        // 上期循环
        List<QTLineDetail> preQtLineDetails = new ArrayList<>(16);
        // True when the previous period of the same cycle was already computed in this run, shown
        // by cached details or a cached rule under its key; then the carry-down comes from that
        // cache instead of the pool or a previous attendance file.
        boolean isNoFirstPeriodNum = false;
        Date boStartDate = WTCDateUtils.toDate(attFileModel.getStartDate());
        if (periodNum > 1) {
            DetailLogicKey curKey = context.getCurDetailLogicKey();
            // The previous key differs from the current one only in the period number, which is
            // one lower, and in taking the bid from the attendance file model; for period 3 it
            // addresses the cached details of period 2.
            DetailLogicKey preKey =
                new DetailLogicKey(attFileModel.getBid(), curKey.getQtTypeId(), curKey.getCycleId(), periodNum - 1,
                    curKey.getExtraDimensionKey());
            String preKeyStr = preKey.getIndexKey();
            preQtLineDetails = (List<QTLineDetail>)context.getVariable(preKeyStr, VScope.LINE);
            String preRule = "rule" + preKeyStr;
            isNoFirstPeriodNum = !CollectionUtils.isEmpty(preQtLineDetails) || context.containsVariable(preRule, VScope.LINE);
        }
        Long attFileBoId = attFileModel.getBid();
        QTPoolHolder qtPoolHolder = context.getInitParamMust("QT_POOL", QTPoolHolder.class);
        QTPoolAccessor accessor = QTPoolAccessorFactory.create(context, qtPoolHolder);
        // 当期旧明细中的上期结转明细
        List<QTLineDetail> oldCurPeriodDetails = accessor.getOldDetails(attFileBoId, periodNum, qtTypeId);
        List<QTLineDetail> preDetails =
            oldCurPeriodDetails.stream().filter(detail -> QuotaDetailType.PRE_PERIOD_CARRY_DOWN.getCode().equals(detail.getSource()))
                .collect(Collectors.toList());
        currLineDetails.addAll(preDetails);
        // 缓存中的明细
        Set<Long> cachDetailIds = qtLineDetails.stream().map(qtLineDetail -> qtLineDetail.getBid()).collect(Collectors.toSet());
        // Carry-down details already in the cache are processed again, so they get fresh ids and
        // their items are rebuilt on each evaluation.
        List<QTLineDetail> cachPreDetails =
            qtLineDetails.stream().filter(detail -> QuotaDetailType.PRE_PERIOD_CARRY_DOWN.getCode().equals(detail.getSource()))
                .collect(Collectors.toList());
        currLineDetails.addAll(cachPreDetails);

        // 上期透支
        List<QTLineDetail> preOdDetails =
            oldCurPeriodDetails.stream().filter(detail -> QuotaDetailType.PRE_OVERDRAFT.getCode().equals(detail.getSource()))
                .collect(Collectors.toList());
        preOdLineDetails.addAll(preOdDetails);
        // 缓存中的上期透支明细
        List<QTLineDetail> cachOdPreDetails =
            qtLineDetails.stream().filter(detail -> QuotaDetailType.PRE_OVERDRAFT.getCode().equals(detail.getSource()))
                .collect(Collectors.toList());
        preOdLineDetails.addAll(cachOdPreDetails);

        // When the previous period was not computed in this run, the carry-down has to come from
        // stored data, which needs the pool holder.
        if (qtPoolHolder != null && !isNoFirstPeriodNum) {
            // 优先取当期旧明细中的bo结转明细，没有则按bo获取上期明细
            List<QTLineDetail> boDetails = oldCurPeriodDetails.stream().filter(d -> BigDecimal.ZERO.compareTo(d.getCarryDownedValue()) != 0)
                .filter(d -> QuotaAttItemStatus.LOSE_EFFECT.getCode().equals(d.getBusstatus()))
                .filter(d -> QuotaDetailType.BO_PERIOD_CARRY_DOWN.getCode().equals(d.getSource())).collect(Collectors.toList());
            if (!CollectionUtils.isEmpty(boDetails)) {
                currLineDetails.addAll(boDetails);
            } else {
                // The previous attendance file is consulted only when this file's start date
                // equals the period start date exactly, the time part included, since the values
                // are compared as Date objects.
                if (boStartDate.compareTo(circleRestVo.getStartDate()) == 0) {
                    getPreDetailsByBo(currLineDetails, firstQtGenConfig, accessor, context);
                }
            }
        }
        // 获取上期结转明细
        if (isNoFirstPeriodNum && !CollectionUtils.isEmpty(preQtLineDetails)) {
            currLineDetails.addAll(preQtLineDetails.stream().filter(d -> BigDecimal.ZERO.compareTo(d.getCarryDownedValue()) != 0)
                .filter(d -> QuotaAttItemStatus.LOSE_EFFECT.getCode().equals(d.getBusstatus()))
                .filter(d -> QuotaDetailType.BO_PERIOD_CARRY_DOWN.getCode().equals(d.getSource())).collect(Collectors.toList()));
        }
        // One available-item spec, taken from the current entry's usable item at the chain date,
        // serves every carried-down detail in the loop below.
        AttItemSpec avAttItemSpec = attItemSpecData.getByBidAndDate(qtGenConfigEntry.getUsableAttItem(), localDate);
        if (!CollectionUtils.isEmpty(currLineDetails)) {
            // One batch of ids is fetched for the whole list; detail i gets ids[i].
            long[] ids = IDService.get().genLongIds(currLineDetails.size());
            for (int index = 0; index < currLineDetails.size(); index++) {
                QTLineDetail qtLineDetail = currLineDetails.get(index);
                // The original id is recorded before the new id overwrites it, so the old
                // persisted id is not lost.
                qtLineDetail.rememberOriginalId();
                qtLineDetail.setId(ids[index]);
                // Details that came from the pool, the previous period or a previous attendance
                // file enter the shared cache here; details that were already cached are skipped.
                if (!cachDetailIds.contains(qtLineDetail.getBid())) {
                    qtLineDetails.add(qtLineDetail);
                }
                // Details for which isCarryDown holds keep their new id and stay cached but get no
                // items here; only the others are re-stamped to this period and attendance file.
                if (!QuotaContextUtil.isCarryDown(qtLineDetail, context)) {
                    qtLineDetail.setEmployeeId(attFileModel.getEmployeeId());
                    // Runs before the re-stamping below, so the references it keeps are those the
                    // detail still had from its earlier period.
                    QuotaDetailClearUtils.rememberOldReferAndClearNoGenValue(qtLineDetail);
                    // 把明细id保存在detailsource字段,做明细业务关联
                    qtLineDetail.setDetailSourceId(qtLineDetail.getBid());
                    qtLineDetail.setAttFileBoId(attFileModel.getBid());
                    qtLineDetail.setOrgId(attFileModel.getOrgId());
                    qtLineDetail.setAttFileVid(attFileModel.getId());
                    qtLineDetail.setpCycleId(firstQtGenConfig.getCycSet());
                    qtLineDetail.setPeriodNum(periodNum);
                    qtLineDetail.setSource(QuotaDetailType.PRE_PERIOD_CARRY_DOWN.getCode());

                    // If the config has no entry for this detail, the current entry is used; it is
                    // then registered under the detail's bid so that later lookups by detail id,
                    // as for current leaves, find an entry.
                    QTGenConfigEntry preEntry = firstQtGenConfig.getQtGenCfEntryByDetail(qtLineDetail.getBid());
                    preEntry = preEntry == null ? qtGenConfigEntry : preEntry;
                    firstQtGenConfig.putQtGenCfEntryByDetail(qtLineDetail.getBid(), preEntry);
                    AttItemSpec carryDownAttItem = attItemSpecData.getByBidAndDate(preEntry.getEnjoyAttItem(), localDate);
                    // 建立属性项
                    QuotaAttItemValue attItemValue =
                        buidAttItem(carryDownAttItem, qtLineDetail, context, firstQtCalRule, firstQtGenConfig.getCycSet());
                    attItemValue.setMatchedRule(firstQtCalRule);
                    // The available item starts with the same value as the enjoyment item;
                    // instalments and overdraft offsetting may lower it later.
                    QuotaAttItemValue avAttItemValue = buildAvailableAttItem(attItemValue,firstQtCalRule,avAttItemSpec);
                    qtLineDetail.setUsablevalueItemBid(avAttItemSpec.getBid());
                    avAttItemValues.add(avAttItemValue);
                    emjoyAttItemValues.add(attItemValue);
                }
            }
            // The interceptor is called once, after every detail has its new id, and receives the
            // whole list, including the details that got no items.
            GenByFixInterceptor interceptor = GenByFixInterceptorFactory.create(context);
            interceptor.afterGenDetail(context, currLineDetails);
        }
        // 当前享受属性项对应的可用属性项
        quotaAttStds.forEach(dt -> {
            QTCalRule curQtCalRule = (QTCalRule)dt.getMatchedRule();
            QTGenConfig curQtGenConfig = (QTGenConfig)curQtCalRule.getGenConfig().getVersionByDate(dt.getAttItemInstance().getOrgEndDay());
            QTGenConfigEntry genConfigEntry = curQtGenConfig.getQtGenCfEntryByDetail(dt.getAttItemInstance().getQtDetailId());
            AttItemSpec attAvItemSpec =
                attItemSpecData.getByBidAndDate(genConfigEntry.getUsableAttItem(), localDate);
            // unwrapAndCopy gives buildAvailableAttItem a copy, so the data node itself is left
            // unchanged.
            QuotaAttItemValue avAttItemValue = buildAvailableAttItem(dt.unwrapAndCopy(), dt.getMatchedRule(),attAvItemSpec);
            avAttItemValues.add(avAttItemValue);
        });
        // 分期发放定额
        QTIssueRecordTable qtIssueRecordTable = context.getInitParamMust("QT_DETAIL_ISSUE", QTIssueRecordTable.class);
        // The runtime is looked up before the instalment check; the shown code uses it only inside
        // the instalment branch.
        QuotaRunTimeCache quotaRunTimeCache = (QuotaRunTimeCache)context.getInitParam("QT_RUN_TIME_CACHE");
        QTRuntime runtime = quotaRunTimeCache.getRunTimeByAttFileBoId(attFileBoId);
        if (InstallmentIssueUtils.matchNeedInstallmentCircle(context)) {
            avAttItemValues.stream().filter(InstallmentIssueUtils::isSysOrSettlementQuota)
                .filter(quotaAttItemValue -> BigDecimal.ZERO.compareTo(quotaAttItemValue.getAttItemInstance().getItemValue()) < 0)
                .filter(InstallmentIssueUtils::isFixedQuota).forEach(avAttItemValue -> {
                    QTGenConfig qtGenConfig = InstallmentIssueUtils.getGenConfig(avAttItemValue);
                    // One-time issue keeps the full value; every other issue mode replaces the
                    // value with the portion for this period.
                    if (!InstallmentIssueEnum.INSTALLMENTISSUE_ONE_TIME.getCode().equals(qtGenConfig.getInstallmentIssue())) {
                        // 非一次性发放
                        List<QTIssueRecord> records = qtIssueRecordTable.getIssueRecord(avAttItemValue.getAttItemInstance().getQtDetailId());
                        // 按发放流水获取本次发放记录
                        IssueInstallmentByRecordParam param = IssueInstallmentByRecordParam.builder().qtGenConfig(qtGenConfig)
                            .ownValue(avAttItemValue.getAttItemInstance().getItemValue())
                            .qtDetailId(avAttItemValue.getAttItemInstance().getQtDetailId()).qtIssueRecords(records)
                            .startDay(context.getCircleRestVo().getStartDate()).endDay(context.getCircleRestVo().getEndDate()).build();
                        // Picks the issue record for this period's start and end day from the
                        // detail's issue history.
                        QTIssueRecord record = InstallmentIssueUtils.getIssueInstallmentByRecord(param);
                        List<QTIssueRecord> loseEffectRecords = null;
                        List<QTIssueRecord> needStoreRecords = new ArrayList<>(16);
                        // A record without an id is new: it is stored, and every existing record
                        // is set to bus status "1"; otherwise every record except the matched one
                        // is set to "1".
                        if (record.getId() == null) {// 需要新增记录
                            needStoreRecords.add(record);
                            loseEffectRecords = records.stream().peek(arg -> arg.setBusStatus("1"))
                                .collect(Collectors.toList());
                        } else {
                            loseEffectRecords =
                                records.stream().filter(arg -> !arg.getId().equals(record.getId())).collect(Collectors.toList());
                            loseEffectRecords = loseEffectRecords.stream().peek(arg -> arg.setBusStatus("1"))
                                .collect(Collectors.toList());
                        }
                        needStoreRecords.addAll(loseEffectRecords);
                        // 缓存新增及置为失效的发放流水
                        runtime.flushQIIssueRecord(needStoreRecords);
                        // 获取本次发放的额度值
                        BigDecimal issueQuota = InstallmentIssueUtils.issueInstallment(avAttItemValue, context, record, qtGenConfig);
                        // The available value is replaced before overdraw runs, so the overdraft
                        // is repaid only from the amount issued in this period.
                        avAttItemValue.getAttItemInstance().setItemValue(issueQuota);
                    }
                });
        }
        List<QuotaAttItemValue> debuctionList = new ArrayList<>(16);
        // 当期旧的上期透支明细，key为来源明细id
        Map<Long, QTLineDetail> oldOverDetailMap = getOldQtlineDetails(accessor, QuotaDetailType.PRE_OVERDRAFT.getCode(), attFileBoId, periodNum, qtTypeId);
        OverdrawParam overdrawParam = OverdrawParam.builder().oldOverDetailMap(oldOverDetailMap).preLineDetails(preOdLineDetails)
            .qtCalRule(firstQtCalRule).context(context).avAttItemValues(avAttItemValues).emjoyAttItemValues(emjoyAttItemValues)
            .qtGenConfigEntry(qtGenConfigEntry).qtLineDetails(qtLineDetails).build();
        // 对于需要透支的明细进行额度划抵,返回需要划抵的明细
        List<QuotaAttItemValue> overdrawList = overdraw(overdrawParam);
        debuctionList.addAll(overdrawList);
        // 按明细id合并结余属性项
        List<QuotaAttItemValue> list = new ArrayList<>(debuctionList.size());
        // Deductions for the same detail are summed into the last item of each group: for values
        // 2, 3 and 1 the second becomes 5, the third becomes 6, and only the third is kept.
        debuctionList.stream().collect(Collectors.groupingBy(dt -> dt.getAttItemInstance().getQtDetailId(), Collectors.toList()))
            .forEach((k, v) -> v.stream().reduce((v1, v2) -> {
                BigDecimal value = v2.getAttItemInstance().getItemValue().add(v1.getAttItemInstance().getItemValue());
                v2.getAttItemInstance().setItemValue(value);
                return v2;
            }).ifPresent(list::add));
        // Runs before the enjoyment items are appended; they share detail ids with the available
        // items and would otherwise replace them in the lookup map.
        updateLineDate(qtLineDetails, avAttItemValues, list, context);
        avAttItemValues.addAll(emjoyAttItemValues);
        avAttItemValues.addAll(list);
        return QuotaDataResultStd.success(avAttItemValues);
    }

    /**
     * 更新明细数据，包括额度和结余
     */
    private void updateLineDate(List<QTLineDetail> qtLineDetails, List<QuotaAttItemValue> avAttItemValues,
        List<QuotaAttItemValue> debuctionList, QuotaContextStd context) {
        // Both maps are keyed by detail id, and a later item replaces an earlier one with the same
        // id.
        Map<Long, QuotaAttItemValue> avUseMap = new HashMap<>(avAttItemValues.size());
        Map<Long, QuotaAttItemValue> debuctionMap = new HashMap<>(debuctionList.size());
        // With no cached details there is nothing to update; the maps built above are simply
        // discarded.
        if (CollectionUtils.isEmpty(qtLineDetails)) {
            return;
        }
        for (QuotaAttItemValue avAttItemValue : avAttItemValues) {
            avUseMap.put(avAttItemValue.getAttItemInstance().getQtDetailId(), avAttItemValue);
        }
        for (QuotaAttItemValue avAttItemValue : debuctionList) {
            debuctionMap.put(avAttItemValue.getAttItemInstance().getQtDetailId(), avAttItemValue);
        }
        // Only details that have an available item are touched; their balance is the merged
        // deduction for that detail, or zero when there is none.
        qtLineDetails.forEach(detail -> {
            QuotaAttItemValue avAttItem = avUseMap.get(detail.getBid());
            QuotaAttItemValue debuctAttItem = debuctionMap.get(detail.getBid());
            if (avAttItem != null) {
                BigDecimal value = avAttItem.getAttItemInstance().getItemValue();
                BigDecimal debuctValue = debuctAttItem == null ? BigDecimal.ZERO : debuctAttItem.getAttItemInstance().getItemValue();
                if (QuotaContextUtil.isCarryDown(detail, context)) {
                    avAttItem.getAttItemInstance().setItemValue(value);
                }
                // Usable value becomes the final available value, after instalment issue and
                // overdraft offsetting.
                detail.setUsableValue(value);
                // Records which usable item spec the value came from, which may differ from the
                // spec set earlier in doEvaluate.
                detail.setUsablevalueItemBid(avAttItem.getAttItemInstance().getAttItemSpec().getBid());
                detail.setBalance(debuctValue);
            }
        });
    }

    /**
     * Keeps the earliest use start date over the items consumed so far; a null input means nothing
     * was consumed yet, so the item's own date is taken.
     */
    private Date updateOverUseStartTime(Date startDay, QuotaAttItemInstance attItemInstance) {
        if (startDay == null || startDay.after(attItemInstance.getUseStartDate())) {
            return attItemInstance.getUseStartDate();
        }
        return startDay;
    }

    /**
     * Keeps the latest use end date over the consumed items, the counterpart of
     * updateOverUseStartTime.
     */
    private Date updateOverUseEndTime(Date endDay, QuotaAttItemInstance attItemInstance) {
        if (endDay == null || endDay.before(attItemInstance.getUseEndDate())) {
            return attItemInstance.getUseEndDate();
        }
        return endDay;
    }

    /**
     * 按当期偿还顺序，用有效的可用属性项抵扣上期透支明细，并生成透支明细的属性项
     *
     * @param param 透支处理参数
     * @return 需要划抵的结余属性项
     */
    private List<QuotaAttItemValue> overdraw(OverdrawParam param) {
        List<QuotaAttItemValue> avAttItemValues = param.getAvAttItemValues();
        // Candidates are fixed once for all overdrafts: only effective items above zero; values
        // are lowered in place, so a later overdraft sees what earlier ones left.
        List<QuotaAttItemValue> afterList = avAttItemValues.stream()
            .filter(item -> BigDecimal.ZERO.compareTo(item.getAttItemInstance().getItemValue()) < 0).filter(
                item -> QuotaAttItemStatus.EFFECT == item.getAttItemInstance().getStatus())
            .collect(Collectors.toList());
        List<QuotaAttItemValue> debuctionList = new ArrayList<>(16);
        List<QTLineDetail> qtLineDetails = param.getQtLineDetails();
        // Bids cached before any overdraft is added; an overdraft whose bid is already cached is
        // not appended again.
        Set<Long> cachDetailIds = qtLineDetails.stream().map(qtLineDetail -> qtLineDetail.getBid()).collect(Collectors.toSet());
        List<QTLineDetail> preLineDetails = param.getPreLineDetails();
        if (!CollectionUtils.isEmpty(preLineDetails)) {
            QuotaContextStd context = param.getContext();
            QTCalRule qtCalRule = param.getQtCalRule();
            Map<Long, QTLineDetail> oldOverDetailMap = param.getOldOverDetailMap();
            List<QuotaAttItemValue> emjoyAttItemValues = param.getEmjoyAttItemValues();
            QTGenConfigEntry qtGenConfigEntry = param.getQtGenConfigEntry();
            preLineDetails.forEach(detail -> {
                QTLineDetail overQtLine = buidOverQTline(detail, context, qtCalRule, oldOverDetailMap);
                // The amount to repay is the negated usable value of the rebuilt overdraft; a
                // usable value of -8 means 8 is still to be repaid.
                AtomicReference<BigDecimal> useOdValue = new AtomicReference<BigDecimal>(overQtLine.getUsableValue().negate());
                Date overStartDate = null;
                Date overEndDate = null;
                // 取当期的偿还顺序
                QTCarryDown carryDown = (QTCarryDown)qtCalRule.getCarryDown().getVersionByDate(context.getChainDate());
                List<QTLineDetail> lineDetails = new ArrayList<>();
                if (QTOffsetSeqEnum.OFFSET_USEENDDATE.getCode().equals(carryDown.getOffsetSeq())) {
                    // Details are ordered by use end date, or by use start date in the other
                    // branch, with creation time breaking ties; buidOverQTline fills in a missing
                    // creation time for this reason.
                    lineDetails = qtLineDetails.stream().sorted(Comparator.comparing(QTLineDetail::getUseEndDate)
                        .thenComparing((Function<QTLineDetail, Date>) QTLineDetail::getCreateTime)).collect(Collectors.toList());
                } else if (QTOffsetSeqEnum.OFFSET_USESTARTDATE.getCode().equals(carryDown.getOffsetSeq())) {
                    lineDetails = qtLineDetails.stream().sorted(Comparator.comparing(QTLineDetail::getUseStartDate)
                        .thenComparing((Function<QTLineDetail, Date>) QTLineDetail::getCreateTime)).collect(Collectors.toList());
                }
                Map<Long, QuotaAttItemValue> needDetailMap = new HashMap<Long, QuotaAttItemValue>(16);
                if (!CollectionUtils.isEmpty(afterList)) {
                    // Keeps the first candidate per detail id; the map holds the same objects as
                    // afterList, so lowering a value here lowers it in the shared list as well.
                    needDetailMap =
                        afterList.stream().collect(Collectors.groupingBy(qt -> qt.getAttItemInstance().getQtDetailId(), Collectors.collectingAndThen(
                            Collectors.toList(), value -> {
                                QuotaAttItemValue value1 = value.get(0);
                                return value1;
                            })));
                }
                for (QTLineDetail lineDetail : lineDetails) {
                    if (QuotaContextUtil.isCarryDown(lineDetail, context)) {
                        BigDecimal remainValue =
                            useOdValue.get().compareTo(lineDetail.getBalance()) > 0 ? useOdValue.get().subtract(lineDetail.getBalance())
                                : BigDecimal.ZERO;
                        useOdValue.set(remainValue);
                    }
                    // Details without a positive effective available item are passed over.
                    QuotaAttItemValue dt = needDetailMap.get(lineDetail.getBid());
                    if (dt == null) {
                        continue;
                    }
                    // Stops as soon as nothing is left to repay.
                    if (BigDecimal.ZERO.compareTo(useOdValue.get()) >= 0) {
                        break;
                    }
                    if (dt.getAttItemInstance().getItemValue().compareTo(BigDecimal.ZERO) == 0) {
                        continue;
                    }
                    QuotaAttItemInstance attItemInstance = dt.getAttItemInstance();
                    // An item worth less than what is left is used up completely: with 8 to repay
                    // and an item of 5, a deduction of 5 is recorded, the item drops to 0 and 3
                    // remain.
                    if (useOdValue.get().compareTo(attItemInstance.getItemValue()) > 0) {
                        useOdValue.set(useOdValue.get().subtract(attItemInstance.getItemValue()));
                        debuctionList.add(buidDeductionAttItem(dt, attItemInstance.getItemValue(), qtCalRule));
                        overStartDate = updateOverUseStartTime(overStartDate, attItemInstance);
                        overEndDate = updateOverUseEndTime(overEndDate, attItemInstance);
                        dt.getAttItemInstance().setItemValue(BigDecimal.ZERO);
                    } else {
                        // Otherwise the item covers the rest: with 3 to repay and an item of 10,
                        // the item drops to 7, a deduction of 3 is recorded and nothing remains.
                        BigDecimal value = useOdValue.get();
                        useOdValue.set(BigDecimal.ZERO);
                        dt.getAttItemInstance().setItemValue(attItemInstance.getItemValue().subtract(value));
                        overStartDate = updateOverUseStartTime(overStartDate, attItemInstance);
                        overEndDate = updateOverUseEndTime(overEndDate, attItemInstance);
                        debuctionList.add(buidDeductionAttItem(dt, value, qtCalRule));
                    }
                }
                // The overdraft's use window widens to span the windows of the items it consumed;
                // if none were consumed it keeps the dates copied from its source.
                if (overStartDate != null) {
                    overQtLine.setUseStartDate(overStartDate);
                }
                if (overEndDate != null) {
                    overQtLine.setUseEndDate(overEndDate);
                }
                // What is still unpaid goes back as a negative usable value; in the example above
                // it ends as 0.
                overQtLine.setUsableValue(useOdValue.get().negate());
                // The items are built only after the usable value is final, because the
                // overdraft's balance is its own value minus this usable value.
                buidOverAttItem(overQtLine, qtGenConfigEntry, context, qtCalRule, avAttItemValues, emjoyAttItemValues, debuctionList);
                if (!cachDetailIds.contains(overQtLine.getBid())) {
                    qtLineDetails.add(overQtLine);
                }
            });
        }
        return debuctionList;
    }

    /**
     * <pre>
     * 建立上期结转享受属性项
     * 
     * </pre>
     * 
     * @param attItemSpec
     * @param qtLineDetail
     * @param context
     * @param qtCalRule
     * @param cycSet
     * @return
     */
    private QuotaAttItemValue buidAttItem(AttItemSpec attItemSpec, QTLineDetail qtLineDetail, QuotaContextStd context, QTCalRule qtCalRule,
        long cycSet) {
        Long qtTypeId = context.getQuotaTypeId();
        CircleRestVo circleRestVo = context.getCircleRestVo();

        // The carry-down enjoyment item takes the detail's own value and its generation, use and
        // cross dates, but takes its period index and assignment date from the current circle.
        QuotaAttItemInstance quotaAttItemInstance = new QuotaAttItemInstance(qtLineDetail.getBid(), attItemSpec, qtLineDetail.getOwnValue(),
            AttitemUnitEnum.of(attItemSpec.getUnit()), QuotaAttItemType.DURATION_ENJOYMENT, QuotaDetailType.PRE_PERIOD_CARRY_DOWN, qtTypeId, cycSet,
            circleRestVo.getIndex(), circleRestVo.getAssignDate(), qtLineDetail.getGenStartDate(), qtLineDetail.getGenEndDate(),
            qtLineDetail.getUseStartDate(), qtLineDetail.getUseEndDate(), qtLineDetail.getCrossStartdate(), qtLineDetail.getCrossEnddate());
        // The org end day is the chain date, so version lookups made later through this item use
        // the current date.
        quotaAttItemInstance.setOrgEndDay(context.getChainDate());
        quotaAttItemInstance.setAttFileVId(qtLineDetail.getAttFileVid());
        // 设置父数据
        quotaAttItemInstance.setAttFileBoId(qtLineDetail.getAttFileBoId());
        QuotaAttItemValue attItemValue = QuotaAttItemValue.builder().attItemInstance(quotaAttItemInstance).build();
        attItemValue.setMatchedRule(qtCalRule);
        return attItemValue;
    }

    /**
     * <pre>
     * 建立上期透支属性项
     * 
     * </pre>
     * 
     * @param attItemSpec
     * @param qtLineDetail
     * @param context
     * @param qtCalRule
     * @param cycSet
     * @return
     */
    private QuotaAttItemValue buidOverEnjoyAttItem(AttItemSpec attItemSpec, QTLineDetail qtLineDetail, QuotaContextStd context, QTCalRule qtCalRule,
        long cycSet) {

        Long qtTypeId = context.getQuotaTypeId();

        CircleRestVo circleRestVo = context.getCircleRestVo();
        // Built the same way as buidAttItem except that the source is PRE_OVERDRAFT, which keeps
        // overdraft items apart from carry-down items.
        QuotaAttItemInstance quotaAttItemInstance = new QuotaAttItemInstance(qtLineDetail.getBid(), attItemSpec, qtLineDetail.getOwnValue(),
            AttitemUnitEnum.of(attItemSpec.getUnit()), QuotaAttItemType.DURATION_ENJOYMENT, QuotaDetailType.PRE_OVERDRAFT, qtTypeId, cycSet,
            circleRestVo.getIndex(), circleRestVo.getAssignDate(), qtLineDetail.getGenStartDate(), qtLineDetail.getGenEndDate(),
            qtLineDetail.getUseStartDate(), qtLineDetail.getUseEndDate(), qtLineDetail.getCrossStartdate(), qtLineDetail.getCrossEnddate());
        quotaAttItemInstance.setOrgEndDay(context.getChainDate());
        quotaAttItemInstance.setAttFileVId(qtLineDetail.getAttFileVid());
        // 设置父数据
        quotaAttItemInstance.setAttFileBoId(qtLineDetail.getAttFileBoId());
        QuotaAttItemValue attItemValue = QuotaAttItemValue.builder().attItemInstance(quotaAttItemInstance).build();
        attItemValue.setMatchedRule(qtCalRule);
        return attItemValue;
    }

    /**
     * 构建结余属性项
     * 
     * @param quotaAttItemValue
     * @param value
     * @param qtCalRule
     * @return
     */
    private QuotaAttItemValue buidDeductionAttItem(QuotaAttItemValue quotaAttItemValue, BigDecimal value, QTCalRule qtCalRule) {
        QuotaAttItemInstance attItemInstance = quotaAttItemValue.getAttItemInstance();
        // Copies the source item's spec, unit, dates and source but takes the given value and the
        // QUIT_CODE type; unlike buildAvailableAttItem it does not copy the status.
        QuotaAttItemInstance quotaAttItemInstance = new QuotaAttItemInstance(attItemInstance.getQtDetailId(), attItemInstance.getAttItemSpec(), value,
            attItemInstance.getUntil(), QuotaAttItemType.QUIT_CODE, attItemInstance.getSource(), attItemInstance.getQttypeId(),
            attItemInstance.getPeriodcircleId(), attItemInstance.getPeriodNum(), attItemInstance.getPeriodAttribtion(), attItemInstance.getGenStartDate(),
            attItemInstance.getGenEndDate(), attItemInstance.getUseStartDate(), attItemInstance.getUseEndDate(), attItemInstance.getChangeSatrt(),
            attItemInstance.getChangeEnd());
        quotaAttItemInstance.setOrgEndDay(attItemInstance.getOrgEndDay());
        quotaAttItemInstance.setAttFileVId(attItemInstance.getAttFileVId());
        // 设置父数据
        quotaAttItemInstance.setAttFileBoId(attItemInstance.getAttFileBoId());
        QuotaAttItemValue attItemValue = QuotaAttItemValue.builder().attItemInstance(quotaAttItemInstance).build();
        attItemValue.setMatchedRule(qtCalRule);
        return attItemValue;
    }

    /**
     * <pre>
     *  构建可用属性项
     * 
     * </pre>
     * 
     * @param quotaAttItemValue
     * @param qtCalRule
     * @param attItemSpec
     * @return
     */
    private QuotaAttItemValue buildAvailableAttItem(QuotaAttItemValue quotaAttItemValue,IEntity qtCalRule, AttItemSpec attItemSpec) {
        QuotaAttItemInstance attItemInstance = quotaAttItemValue.getAttItemInstance();
        // The available item keeps the detail id, value and dates of the given item but uses the
        // given spec and that spec's unit, with type AVAILABLE.
        QuotaAttItemInstance avQuotaAttItemInstance = new QuotaAttItemInstance(attItemInstance.getQtDetailId(), attItemSpec ,
            attItemInstance.getItemValue(), AttitemUnitEnum.of(attItemSpec.getUnit()), QuotaAttItemType.AVAILABLE, attItemInstance.getSource(),
            attItemInstance.getQttypeId(), attItemInstance.getPeriodcircleId(), attItemInstance.getPeriodNum(), attItemInstance.getPeriodAttribtion(),
            attItemInstance.getGenStartDate(), attItemInstance.getGenEndDate(), attItemInstance.getUseStartDate(), attItemInstance.getUseEndDate(),
            attItemInstance.getChangeSatrt(), attItemInstance.getChangeEnd());
        // Copying the status lets overdraw keep only items that are still EFFECT.
        avQuotaAttItemInstance.setStatus(attItemInstance.getStatus());
        avQuotaAttItemInstance.setOrgEndDay(attItemInstance.getOrgEndDay());
        avQuotaAttItemInstance.setAttFileVId((attItemInstance.getAttFileVId()));
        // 设置父数据
        avQuotaAttItemInstance.setAttFileBoId(attItemInstance.getAttFileBoId());

        QuotaAttItemValue avAttItemValue = QuotaAttItemValue.builder().attItemInstance(avQuotaAttItemInstance).build();
        // The rule is taken as IEntity, so both a QTCalRule and a rule taken from a data node can
        // be attached.
        avAttItemValue.setMatchedRule(qtCalRule);
        return avAttItemValue;
    }

    /**
     * <pre>
     * 构建上期透支
     * 
     * </pre>
     * 
     * @param qtLineDetail
     * @param context
     * @param qtCalRule
     * @param oldOverDetailMap
     * @return
     */
    private QTLineDetail buidOverQTline(QTLineDetail qtLineDetail, QuotaContextStd context, QTCalRule qtCalRule,
        Map<Long, QTLineDetail> oldOverDetailMap) {
        LocalDate localDate = context.getChainDate();
        AttFileModel attFileModel = QuotaContextUtil.getAttFileModle(context);
        int periodNum = context.getCircleRestVo().getIndex();

        QTGenConfig qtGenConfig = (QTGenConfig)qtCalRule.getGenConfig().getVersionByDate(localDate);
        // 尝试读取之前的上期透支明细，作为新的上期透支明细存放
        QTLineDetail oldQtDetail = oldOverDetailMap.get(qtLineDetail.getBid());
        QTLineDetail qtDetail = oldQtDetail == null ? new QTLineDetail() : oldQtDetail;
        // 创建时间为空时手动补充
        Date createTime = qtDetail.getCreateTime();
        // A missing creation time would break the creation-time tie-breaker in overdraw's sorting,
        // so it is set to now.
        if (createTime == null) {
            qtDetail.setCreateTime(new Date());
        }
        qtDetail.setDetailSourceId(qtLineDetail.getBid());
        // A new id is generated every time, whether or not an old record was reused.
        qtDetail.rememberOriginalId();
        qtDetail.setId(IDService.get().genLongId());
        qtDetail.setEmployeeId(attFileModel.getEmployeeId());
        QuotaDetailClearUtils.rememberOldReferAndClearNoGenValue(qtDetail);
        qtDetail.setAttFileBoId(attFileModel.getBid());
        qtDetail.setOrgId(attFileModel.getOrgId());
        qtDetail.setAttFileVid(attFileModel.getId());
        // 额度类型使用原明细的
        qtDetail.setQtTypeId(qtLineDetail.getQtTypeId());
        qtDetail.setpCycleId(qtGenConfig.getCycSet());
        qtDetail.setPeriodNum(periodNum);
        qtDetail.setSource(QuotaDetailType.PRE_OVERDRAFT.getCode());
        qtDetail.setGenStartDate(qtLineDetail.getGenStartDate());
        qtDetail.setGenEndDate(qtLineDetail.getGenEndDate());
        qtDetail.setUseStartDate(qtLineDetail.getUseStartDate());
        qtDetail.setUseEndDate(qtLineDetail.getUseEndDate());
        qtDetail.setGenValue(qtLineDetail.getGenValue());
        qtDetail.setOwnValue(qtLineDetail.getOwnValue());
        // 透支明细可用值手动设置为拥有值
        qtDetail.setUsableValue(qtLineDetail.getOwnValue());
        return qtDetail;
    }

    /**
     * <pre>
     * 1.建立享受属性项
     * 2.计算结余量，有则建立
     * 3.建立可用属性项
     * 
     * </pre>
     * 
     * @param qtLineDetail
     * @param qtGenConfigEntry
     * @param context
     * @param qtCalRule
     * @param avAttItemValues
     * @param emjoyAttItemValues
     * @param debuctionList
     */
    private void buidOverAttItem(QTLineDetail qtLineDetail, QTGenConfigEntry qtGenConfigEntry, QuotaContextStd context, QTCalRule qtCalRule,
        List<QuotaAttItemValue> avAttItemValues, List<QuotaAttItemValue> emjoyAttItemValues, List<QuotaAttItemValue> debuctionList) {
        AttItemSpecData attItemSpecData = context.getInitParamMust("ATT_ITEM_SPEC", AttItemSpecData.class);
        LocalDate localDate = context.getChainDate();
        AttItemSpec avAttItemSpec = attItemSpecData.getByBidAndDate(qtGenConfigEntry.getUsableAttItem(), localDate);
        // As in doEvaluate, a missing entry for this detail falls back to the passed entry and is
        // registered under the detail's bid.
        QTGenConfig qtGenConfig = (QTGenConfig)qtCalRule.getGenConfig().getVersionByDate(localDate);
        QTGenConfigEntry preEntry = qtGenConfig.getQtGenCfEntryByDetail(qtLineDetail.getBid());
        preEntry = preEntry == null ? qtGenConfigEntry : preEntry;
        qtGenConfig.putQtGenCfEntryByDetail(qtLineDetail.getBid(), preEntry);
        AttItemSpec overAttItem = attItemSpecData.getByBidAndDate(preEntry.getEnjoyAttItem(), localDate);

        QuotaAttItemValue attItemValue = buidOverEnjoyAttItem(overAttItem, qtLineDetail, context, qtCalRule, qtGenConfig.getCycSet());
        attItemValue.setMatchedRule(qtCalRule);
        QuotaAttItemValue avAttItemValue = buildAvailableAttItem(attItemValue,qtCalRule,avAttItemSpec);
        BigDecimal ownValue = qtLineDetail.getOwnValue();
        BigDecimal useValue = qtLineDetail.getUsableValue();
        // Balance is own value minus usable value: own -8 and usable -3 give -5, added as a
        // deduction item; when nothing was repaid the balance is zero and no deduction item is
        // made.
        BigDecimal banceValue = ownValue.subtract(useValue);
        // 创建结余属性项
        if (banceValue.compareTo(BigDecimal.ZERO) != 0) {
            QuotaAttItemValue deubctionItem = buidDeductionAttItem(attItemValue, banceValue, qtCalRule);
            debuctionList.add(deubctionItem);
        }
        // 透支可用是负的
        avAttItemValue.getAttItemInstance().setItemValue(useValue);
        avAttItemValues.add(avAttItemValue);
        // 享受属性项
        emjoyAttItemValues.add(attItemValue);
    }

    /**
     * <br/>
     * 功能描述:按来源获取当期旧明细
     * 
     * @param accessor
     * @return key:来源明细id,value:明细detail
     */
    private Map<Long, QTLineDetail> getOldQtlineDetails(QTPoolAccessor accessor, String source, long attFileBoId, int periodNum, long qtTypeId) {
        // Without an accessor or old details the caller gets an empty map, so every overdraft then
        // starts from a new detail.
        if (accessor == null) {
            return new HashMap<>();
        }
        List<QTLineDetail> preDetails = accessor.getOldDetails(attFileBoId, periodNum, qtTypeId);
        if (preDetails == null) {
            return new HashMap<>();
        }
        // Only details of the given source are kept, grouped by source detail id; when several
        // share an id, the first one found is used.
        return preDetails.stream().filter(detail -> detail.getSource().equals(source))
            .collect(Collectors.groupingBy(QTLineDetail::getDetailSourceId,
                Collectors.collectingAndThen(Collectors.toList(), value -> value.get(0))));
    }

    /**
     * <br/>
     * 功能描述:跨组织结转时，获取上一考勤档案上期可结转的明细
     */
    private void getPreDetailsByBo(List<QTLineDetail> currLineDetails, QTGenConfig firstQtGenConfig, QTPoolAccessor accessor,
        QuotaContextStd context) {
        // Reading from a previous attendance file applies only when the generation config is set
        // to carry down across organisations.
        if (!QTCrossMangOrgEnum.CROSS_CARYY_DOWN.type.equals(firstQtGenConfig.getCrossMangOrg())) {
            return;
        }
        if (LOG.isDebugEnabled()) {
            LOG.debug("context circlerestVo {}", JSON.toJSONString(context.getCircleRestVo()));
        }
        Long qtTypeId = context.getQuotaTypeId();
        Long preCycSet = context.getCircleRestVo().getPreCycSetId();
        // A missing or zero previous cycle set means there is no earlier period to carry from.
        if (preCycSet == null || preCycSet == 0) {
            return;
        }

        if (firstQtGenConfig.getQtType() == null) {
            LOG.info("qttyple is empty");
            return;
        }
        Integer prePeriodNum = context.getCircleRestVo().getPreIndex();
        // The cache key is built from the previous attendance file's bid, the quota type, the
        // previous period number and the current extra dimension key, so details computed in this
        // run are preferred.
        String preKey = QuotaContextUtil.getCrossCarryDwonWithExtra(context.getCircleRestVo().getPreAttFileBoId(),
            firstQtGenConfig.getQtType().getId(), prePeriodNum, context.getCurDetailLogicKey().getExtraDimensionKey());

        List<QTLineDetail> preBoQtLineDetails = (List<QTLineDetail>)context.getVariable(preKey, VScope.LINE);
        if (CollectionUtils.isEmpty(preBoQtLineDetails)) {
            // When nothing was cached under that key, the persisted details of the previous file
            // and period are loaded instead.
            preBoQtLineDetails = accessor.getOldDetails(context.getCircleRestVo().getPreAttFileBoId(), prePeriodNum, qtTypeId);
        }
        if (CollectionUtils.isNotEmpty(preBoQtLineDetails)) {
            // Keeps details with a non-zero carried-down value that are EFFECT or have source
            // BO_PERIOD_CARRY_DOWN, and leaves out those whose vest type is business area or
            // department.
            List<QTLineDetail> preBodetails =
                preBoQtLineDetails.stream().filter(detail -> BigDecimal.ZERO.compareTo(detail.getCarryDownedValue()) != 0)
                    .filter(detail -> QuotaAttItemStatus.EFFECT.getCode().equals(detail.getBusstatus())
                        || QuotaDetailType.BO_PERIOD_CARRY_DOWN.getCode().equals(detail.getSource()))
                    .filter(detail -> !VestTypeEnum.BUSINESS_AREA.getCode().equals(detail.getVestType())
                        && !VestTypeEnum.DEPART.getCode().equals(detail.getVestType()))
                    .collect(Collectors.toList());
            if (!CollectionUtils.isEmpty(preBodetails)) {
                currLineDetails.addAll(preBodetails);
            }
        }
        return;
    }

}
