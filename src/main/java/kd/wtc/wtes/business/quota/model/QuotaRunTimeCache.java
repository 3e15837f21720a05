/*
 * Keeps one QTRuntime per attendance file business id during a quota run and writes them back to
 * the database. It also reconciles the stored quota detail rows with the line details that
 * reference them. The factories fix the version, the set of file ids that may be saved, the
 * business type and the test flag. getRunTimeByAttFileBoId then creates runtimes lazily. Both
 * flush paths back-fill quota item ids onto line details through fillQuotaItemId4Cache, persist
 * through flushQtRuntime, and finally delete quota detail rows that are no longer referenced or
 * were replaced.
 */
package kd.wtc.wtes.business.quota.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.id.ID;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.concurrent.NullableConcurrentHashMap;
import kd.hr.hbp.common.util.concurrent.NullableConcurrentHashSet;
import kd.wtc.wtbs.business.quota.QTlineDetailNumberService;
import kd.wtc.wtbs.common.deduction.BillApply;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtes.business.quota.init.QuotaInitParamRequest;
import kd.wtc.wtes.business.quota.util.QuotaDetailClearUtils;
import kd.wtc.wtp.business.cumulate.trading.QTDealRecordDBService;
import kd.wtc.wtp.business.cumulate.trading.QTLineDetailDBService;
import kd.wtc.wtp.business.cumulate.trading.QTRuntime;
import kd.wtc.wtp.business.cumulate.trading.model.QTCarryDownRecord;
import kd.wtc.wtp.business.cumulate.trading.model.QTLineDetail;
import kd.wtc.wtp.business.cumulate.trading.model.QTLineDetailSign;

public class QuotaRunTimeCache {
    private static final Log LOG = LogFactory.getLog(QuotaRunTimeCache.class);
    /**
     * Static, so every cache instance shares this accessor for the wtte_quotadetail entity; it
     * loads quota items by bid and version and deletes them by id.
     */
    private static final HRBaseServiceHelper quotaDetailDao = new HRBaseServiceHelper("wtte_quotadetail");
    /**
     * Keyed by attendance file business id. Only the factory methods assign it, and lookup and
     * both flush paths dereference it.
     */
    private Map<Long, QTRuntime> qtRuntimeMap;
    /**
     * The factories replace this with a plain HashSet copy of the caller's collection; it decides
     * which newly created runtimes are discarded.
     */
    private Set<Long> needSaveBoIdSet = new NullableConcurrentHashSet<>();
    /**
     * Stamped on every runtime this cache creates and used by flushDb to select quota detail rows.
     */
    private String version;
    /**
     * Only the value "C" makes flushQTLineDetailSign persist line detail signs.
     */
    private String bizType;
    /**
     * When true, flushQtRuntime writes nothing and the batch flush neither deletes quota details
     * nor drops runtimes from the cache.
     */
    private boolean isTest = false;
    private final List<QuotaItemDebris> cacheQuotaItemDebrisList = new LinkedList<>();

    @Deprecated
    public static QuotaRunTimeCache of(int initSize, String version, Collection<Long> needSaveBoIdColl, String bizType) {
        // Delegates to the three-argument factory and only adds the business type on top.
        QuotaRunTimeCache quotaRunTimeCache = QuotaRunTimeCache.of(initSize, version, needSaveBoIdColl);
        quotaRunTimeCache.bizType = bizType;
        return quotaRunTimeCache;
    }

    public static QuotaRunTimeCache of(QuotaInitParamRequest initRequest) {
        // The number of attendance persons serves only as the initial map capacity; the business
        // type is taken from the request's account mode.
        QuotaRunTimeCache quotaRunTimeCache = QuotaRunTimeCache.of(initRequest.getAttPersonIds().size(),
                initRequest.getRequest().getVersion(), initRequest.getRequest().getAttFileBoids());
        quotaRunTimeCache.bizType = initRequest.getRequest().getAccountMode();
        quotaRunTimeCache.isTest = initRequest.getRequest().isTest();
        return quotaRunTimeCache;
    }

    public static QuotaRunTimeCache of(int initSize, String version, Collection<Long> needSaveBoIdColl) {
        QuotaRunTimeCache quotaRunTimeCache = new QuotaRunTimeCache();
        quotaRunTimeCache.qtRuntimeMap = new NullableConcurrentHashMap<>(initSize);
        quotaRunTimeCache.version = version;
        // Copied into a new set, so later changes to the caller's collection have no effect; a
        // null collection fails here.
        quotaRunTimeCache.needSaveBoIdSet = new HashSet<>(needSaveBoIdColl);
        return quotaRunTimeCache;
    }

    public String getBizType() {
        return bizType;
    }

    public void setBizType(String bizType) {
        this.bizType = bizType;
    }

    /**
     * 按档案批量落库额度数据，并将已处理档案的运行时从缓存中移除
     *
     * @param fileBo2DebrisMap 档案与其额度项的映射
     */
    public void flushDB4FileBoAndRevTmpData(Map<Long, List<QuotaItemDebris>> fileBo2DebrisMap) {
        // When the task-parameter switch is on, nothing is written and the runtimes stay in the
        // cache for a later flushDb.
        if (QuotaRuntimeCacheCTRLParam.useOldVersionStoreLogic()) {
            return;
        }

        if (WTCCollections.isNotEmpty(fileBo2DebrisMap)) {
            // Quota items from all files are grouped by the bid of the line detail they belong to,
            // so each line detail can find its items in one lookup.
            Map<Long, List<QuotaItemDebris>> quotaItemClusterByBID = fileBo2DebrisMap
                    .values()
                    .stream()
                    .flatMap(Collection::stream)
                    .collect(Collectors.groupingBy(ele -> ele.bid, Collectors.toList()));

            // 收集额度明细ID，这些额度明细未被使用
            Set<Long> notUseQuotaDetailIdSet = WTCCollections.modifiableEmptySet();
            Set<Long> needDelQuotaDetailId = WTCCollections.modifiableEmptySet();
            List<QTRuntime> needStoreRuntime= WTCCollections.modifiableEmptyList();

            for (Map.Entry<Long, List<QuotaItemDebris>> entry : fileBo2DebrisMap.entrySet()) {
                Long fileBo = entry.getKey();
                List<QuotaItemDebris> fileBoQuotaItemList = entry.getValue();

                // Every item of the file starts out as unused and is removed from this set only
                // when back-filled. A file whose runtime is missing or discarded therefore has all
                // its items queued for deletion.
                notUseQuotaDetailIdSet.addAll(fileBoQuotaItemList.stream().map(ele -> ele.id).collect(Collectors.toList()));

                // Removing the runtime here keeps a later flushDb from writing the same file
                // again; in test mode it is put back further down.
                QTRuntime runtime = qtRuntimeMap.remove(fileBo);
                if (runtime != null && !runtime.isDiscard()) {
                    // 将已生成的额度项ID回填到额度明细上
                    fillQuotaItemId4Cache(notUseQuotaDetailIdSet, quotaItemClusterByBID, needDelQuotaDetailId, runtime);

                    needStoreRuntime.add(runtime);
                }
            }

            // Numbering must happen before the flush so the generated numbers are stored with the
            // rows.
            if (!needStoreRuntime.isEmpty()) {
                // 找出无编码的行并编号
                setNumber(needStoreRuntime);
                // 回存落库。
                flushQtRuntime(needStoreRuntime);
            }

            // Deletion runs after the runtimes are stored, so replaced rows disappear only once
            // the new references have been written.
            if (!isTest) {
                // 删除没有被用到的额度数据以及被替换的旧额度数据
                deleteQuotaDetail(notUseQuotaDetailIdSet, needDelQuotaDetailId);
            }
            if (isTest) {
                for (QTRuntime qtRuntime : needStoreRuntime) {
                    // 测试模式下将运行时放回缓存
                    qtRuntimeMap.put(qtRuntime.getAttFileBoId(), qtRuntime);
                }
            }
        }
    }

    /**
     * Collects every dirty detail without a number and requests exactly that many numbers in one
     * batch, assigning them in list order. For example, with 5 unnumbered details and only 3
     * numbers returned, the last 2 details stay unnumbered.
     */
    private void setNumber(Collection<QTRuntime> qtRuntimeColl) {
        // 筛选没有编码的行
        List<QTLineDetail> detailList = qtRuntimeColl
                .stream()
                .map(QTRuntime::getAllDirtyDetail)
                .flatMap(Collection::stream)
                .filter(qtLineDetail1 -> WTCStringUtils.isEmpty(qtLineDetail1.getNumber()))
                .collect(Collectors.toList());

        if (WTCCollections.isEmpty(detailList)) {
            return;
        }

        String[] nums = QTlineDetailNumberService.getInstance().genBatchNum(detailList.size());
        for (int i = 0; i < detailList.size(); i++) {
            QTLineDetail qtLineDetail = detailList.get(i);
            // 生成的编码不足时跳过
            if (nums.length > i) {
                qtLineDetail.setNumber(nums[i]);
            }
        }
    }

    /**
     * Creates a runtime on first request and caches it even when it is discarded. Repeated calls
     * for a file outside needSaveBoIdSet therefore return the same discarded runtime, which the
     * back-fill and bill package steps skip.
     */
    public QTRuntime getRunTimeByAttFileBoId(Long attFileBoId) {
        QTRuntime qtRuntime = qtRuntimeMap.get(attFileBoId);
        if (null != qtRuntime) {
            return qtRuntime;
        }
        qtRuntime = new QTRuntime(attFileBoId, new Date(), version);
        if(!this.needSaveBoIdSet.contains(attFileBoId)){
            qtRuntime.discard();
            qtRuntime.setDiscardStr(ResManager.loadKDString("该档案不在核算范围内。", "QuotaRunTimeCache_0", "wtc-wtes-business"));
        }
        qtRuntimeMap.put(attFileBoId, qtRuntime);
        return qtRuntime;
    }

    /**
     * Unlike the batch flush, this reloads quota items from the database by the bids of every
     * cached runtime's newest details and the cache version. It also leaves the runtimes in the
     * map.
     */
    public void flushDb() {
        // 清空临时额度项缓存
        cacheQuotaItemDebrisList.clear();

        // 没有缓存的运行时则无需落库
        if (WTCCollections.isEmpty(qtRuntimeMap)) {
            return;
        }

        Set<Long> lineBidSet = qtRuntimeMap.values()
                .stream()
                .flatMap(runtime -> runtime.getNewestDetail().stream())
                .map(QTLineDetail::getBid)
                .collect(Collectors.toSet());

        QFilter filter = new QFilter("bid", "in", lineBidSet).and("version", "=", version);
        List<QuotaItemDebris> quotaItemDebrisList = Arrays.stream(quotaDetailDao.loadDynamicObjectArray(filter.toArray()))
                .map(QuotaItemDebris::newQuotaItemDebris)
                .collect(Collectors.toList());

        // 未回填到明细上的额度项最终会被删除
        Set<Long> notUseQuotaDetailIdSet = quotaItemDebrisList.stream()
                .map(ele -> ele.id)
                .collect(Collectors.toSet());

        Map<Long, List<QuotaItemDebris>> quotaItemClusterByBID = quotaItemDebrisList
                .stream()
                .collect(Collectors.groupingBy(ele -> ele.bid, Collectors.toList()));

        Set<Long> needDelQuotaDetailId = WTCCollections.modifiableEmptySet();
        for (QTRuntime value : qtRuntimeMap.values()) {
            // Discarded runtimes get no back-fill, so quota items under their line details stay in
            // the unused set.
            if (!value.isDiscard()) {
                fillQuotaItemId4Cache(notUseQuotaDetailIdSet, quotaItemClusterByBID, needDelQuotaDetailId, value);
            }
        }

        // 执行留存
        if (WTCCollections.isNotEmpty(qtRuntimeMap)) {
            flushQtRuntime(qtRuntimeMap.values());
        }

        // 删除没有用到的额度数据
        if (!isTest) {
            deleteQuotaDetail(notUseQuotaDetailIdSet, needDelQuotaDetailId);
        }

    }

    /**
     * Merges both sets into needDelQuotaDetailId, modifying the caller's set. Id 0 is dropped so
     * an unset reference never reaches the delete filter, and no delete is issued when nothing is
     * left.
     */
    private void deleteQuotaDetail(Set<Long> notUseQuotaDetailIdSet, Set<Long> needDelQuotaDetailId) {
        needDelQuotaDetailId.addAll(notUseQuotaDetailIdSet);
        needDelQuotaDetailId.remove(0L);
        if (!needDelQuotaDetailId.isEmpty()) {
            quotaDetailDao.deleteByFilter(new QFilter("id", "in", needDelQuotaDetailId).toArray());
        }
    }

    /**
     * 执行落库
     */
    private void flushQtRuntime(Collection<QTRuntime> qtRuntimeColl) {
        // In test mode neither the runtimes, the signs nor the bill apply packages are written.
        if (isTest) {
            return;
        }
        // The runtime flush and the sign flush share one transaction. On any exception it is
        // marked for rollback and the exception is rethrown, so both writes are undone together.
        try (TXHandle txHandle = TX.required()) {
            try {
                QTRuntime.flush(qtRuntimeColl);
                flushQTLineDetailSign(qtRuntimeColl);
            } catch (Exception exp) {
                txHandle.markRollback();
                throw exp;
            }
        }

        // 打包留存
        Map<Long, BillApply> usePackage = new HashMap<>(qtRuntimeMap.size());
        // Both the package ids and their parent ids are deleted before the packages are saved
        // again. For example, a package with id 11 and parent 10 deletes 10 and 11, then re-saves
        // 11.
        Set<Long> needDelBillId = new HashSet<>(16);

        for (QTRuntime value : qtRuntimeColl) {
            if (value.isDiscard()) {
                continue;
            }
            List<BillApply> dirtyBillApplyPackage = value.getDirtyBillApplyPackage();
            needDelBillId.addAll(dirtyBillApplyPackage.stream()
                    .map(BillApply::getId)
                    .collect(Collectors.toList()));

            needDelBillId.addAll(dirtyBillApplyPackage.stream()
                    .map(BillApply::getParentId)
                    .collect(Collectors.toSet()));

            // Keyed by package id, so if several runtimes carry the same id, the one seen last is
            // saved.
            for (BillApply billApply : dirtyBillApplyPackage) {
                usePackage.put(billApply.getId(), billApply);
            }
        }

        QTDealRecordDBService.deleteBillApplyPackage(needDelBillId);
        QTDealRecordDBService.saveBillApplyPackage(usePackage.values());

    }

    /**
     * Runs only for business type "C". It gathers the detail ids whose signs are handled
     * (pending-delete detail keys plus every dirty detail's bid), all signs of dirty details, and
     * a bid-to-detail map used to tie each sign to its detail.
     */
    private void flushQTLineDetailSign(Collection<QTRuntime> qtRuntimeColl) {
        if (!"C".equals(this.bizType)) {
            return;
        }

        Set<Long> allDelDetailIds = new HashSet<>(16);
        List<QTLineDetailSign> qtLineDetailSigns = new ArrayList<>(100);
        Map<Long, QTLineDetail> qtTieLineDetailMap = Maps.newHashMap();

        for (QTRuntime qtRuntime : qtRuntimeColl) {
            allDelDetailIds.addAll(qtRuntime.getAllWaitDelLineDetailPK());
            for (QTLineDetail qtLineDetail : qtRuntime.getAllDirtyDetail()) {
                allDelDetailIds.add(qtLineDetail.getBid());
                if (qtLineDetail.getQtLineDetailSignList() != null) {
                    qtLineDetailSigns.addAll(qtLineDetail.getQtLineDetailSignList());
                }
                qtTieLineDetailMap.put(qtLineDetail.getBid(), qtLineDetail);
            }
        }

        // 过滤空元素
        qtLineDetailSigns = qtLineDetailSigns.stream().filter(Objects::nonNull).collect(Collectors.toList());

        // A nonzero sign id is taken to mean the sign may already exist; those ids are looked up,
        // and the merge function keeps the later row if an id repeats.
        List<Long> existSignIds = qtLineDetailSigns.stream().map(QTLineDetailSign::getId).filter(id -> id != 0).collect(Collectors.toList());
        DynamicObject[] existSignDys = QTLineDetailDBService.loadSignDys(new QFilter[]{new QFilter("id", "in", existSignIds)});
        Map<Long, DynamicObject> existDyMap = Arrays.stream(existSignDys).collect(Collectors.toMap(dy -> dy.getLong("id"), Function.identity(), (o1, o2) -> o2));

        // Runs before the saves below and receives the collected detail ids together with the ids
        // of sign rows actually found in the database.
        QTLineDetailDBService.deleteSignByDetailPK(allDelDetailIds, existDyMap.keySet());

        // 预先生成新增签名的主键
        long[] ids = ID.genLongIds(qtLineDetailSigns.size() - existSignDys.length);
        int pos = 0;

        List<DynamicObject> saveDys = Lists.newArrayListWithCapacity(qtLineDetailSigns.size());
        List<DynamicObject> updateDys = Lists.newArrayListWithCapacity(qtLineDetailSigns.size());

        for (QTLineDetailSign qtLineDetailSign : qtLineDetailSigns) {
            // A sign with id 0 is never in the map, so it always goes down the insert branch.
            DynamicObject signDy = existDyMap.get(qtLineDetailSign.getId());
            if (signDy == null) {
                // 新增的时候取出主键
                qtLineDetailSign.setId(pos < ids.length ? ids[pos++] : ID.genLongId());
                // The sign is tied to the dirty detail whose bid equals its detail id; if no dirty
                // detail matches, null is passed.
                signDy = QTLineDetailDBService.genSignDy(qtLineDetailSign, qtTieLineDetailMap.get(qtLineDetailSign.getDetailId()));
                saveDys.add(signDy);
            } else {
                QTLineDetailDBService.setSignDy(signDy, qtLineDetailSign, qtTieLineDetailMap.get(qtLineDetailSign.getDetailId()));
                updateDys.add(signDy);
            }
        }

        // New and updated sign rows are saved in two separate calls.
        QTLineDetailDBService.saveDetailDy(saveDys.toArray(new DynamicObject[0]));
        QTLineDetailDBService.saveDetailDy(updateDys.toArray(new DynamicObject[0]));
    }

    /**
     * For each newest line detail, its old reference ids are first poured into
     * needDelQuotaDetailId. Then every quota item with the same bid is marked as used and its id
     * is written onto the detail or its carry-down record. For example, detail bid 7 with item 101
     * of type STANDARD sets genValueId to 101 and moves the previous genValueId into the delete
     * set.
     */
    private void fillQuotaItemId4Cache(Set<Long> notUseQuotaDetailIdSet,
                                       Map<Long, List<QuotaItemDebris>> quotaItemClusterByBID,
                                       Set<Long> needDelQuotaDetailId,
                                       QTRuntime value) {

        for (QTLineDetail qtLineDetail : value.getNewestDetail()) {
            // 移除掉会被更新的明细
            QuotaDetailClearUtils.pourAllOldReferId( qtLineDetail, needDelQuotaDetailId);
            QuotaDetailClearUtils.pourDeductItem(qtLineDetail, needDelQuotaDetailId);

            // The carry-down record can be null; carry-down item types then assign nothing.
            QTCarryDownRecord carryDownRecord = value.getQtCarryDownRecordByLineDetailId(qtLineDetail.getBid());

            List<QuotaItemDebris> quotaItemList = quotaItemClusterByBID.get(qtLineDetail.getBid());
            // 回填到明细上的额度项不再删除
            if (WTCCollections.isNotEmpty(quotaItemList)) {
                // The item is removed from the unused set before dispatching on its type, so an
                // item with an unrecognised type is kept but referenced by nothing.
                for (QuotaItemDebris quotaItem : quotaItemList) {
                    notUseQuotaDetailIdSet.remove(quotaItem.id);
                    fillQuotaItemIdForLine(needDelQuotaDetailId, qtLineDetail, quotaItem, carryDownRecord);
                }
            }
        }
    }

    /**
     * Dispatches on the item's type code to the single field that should hold the id; paired codes
     * share a field. Line-detail fields first queue the old id for deletion, while carry-down
     * record fields are overwritten without queuing their old id.
     */
    private void fillQuotaItemIdForLine(Set<Long> needDelQuotaDetailId, QTLineDetail qtLineDetail, QuotaItemDebris quotaItem,
            QTCarryDownRecord carryDownRecord) {
        String type = quotaItem.type;
        long quotaItemId = quotaItem.id;

        if (QuotaAttItemType.STANDARD.code.equals(type)) {
            QuotaDetailClearUtils.addOldReferId(needDelQuotaDetailId, QTLineDetail::getGenValueId, qtLineDetail);
            qtLineDetail.setGenValueId(quotaItemId);
        } else if (QuotaAttItemType.DURATION_ENJOYMENT.code.equals(type)) {
            QuotaDetailClearUtils.addOldReferId(needDelQuotaDetailId, QTLineDetail::getOwnValueId, qtLineDetail);
            qtLineDetail.setOwnValueId(quotaItemId);
        } else if (QuotaAttItemType.ENJOY_OVERDRAFT.code.equals(type)) {
            QuotaDetailClearUtils.addOldReferId(needDelQuotaDetailId, QTLineDetail::getOwnOdValueId, qtLineDetail);
            qtLineDetail.setOwnOdValueId(quotaItemId);
        } else if (QuotaAttItemType.EXCEEDING.code.equals(type)) {
            QuotaDetailClearUtils.addOldReferId(needDelQuotaDetailId, QTLineDetail::getNoUseGenValueId, qtLineDetail);
            qtLineDetail.setNoUseGenValueId(quotaItemId);
        } else if (QuotaAttItemType.QUIT_CODE.code.equals(type)) {
            QuotaDetailClearUtils.addOldReferId(needDelQuotaDetailId, QTLineDetail::getBalanceId, qtLineDetail);
            qtLineDetail.setBalanceId(quotaItemId);
        } else if (QuotaAttItemType.AVAILABLE.code.equals(type)) {
            QuotaDetailClearUtils.addOldReferId(needDelQuotaDetailId, QTLineDetail::getUsableValueId, qtLineDetail);
            qtLineDetail.setUsableValueId(quotaItemId);
        } else if (QuotaAttItemType.FREEZE.code.equals(type)) {
            QuotaDetailClearUtils.addOldReferId(needDelQuotaDetailId, QTLineDetail::getFreezeValueId, qtLineDetail);
            qtLineDetail.setFreezeValueId(quotaItemId);
        } else if (QuotaAttItemType.USING.code.equals(type)) {
            QuotaDetailClearUtils.addOldReferId(needDelQuotaDetailId, QTLineDetail::getUsedValueId, qtLineDetail);
            qtLineDetail.setUsedValueId(quotaItemId);
        } else if (QuotaAttItemType.OVERDRAW_AVAILABLE.code.equals(type)) {
            QuotaDetailClearUtils.addOldReferId(needDelQuotaDetailId, QTLineDetail::getCanBeOdValueId, qtLineDetail);
            qtLineDetail.setCanBeOdValueId(quotaItemId);
        } else if (QuotaAttItemType.OVERDRAWN.code.equals(type)) {
            QuotaDetailClearUtils.addOldReferId(needDelQuotaDetailId, QTLineDetail::getUseOdValueId, qtLineDetail);
            qtLineDetail.setUseOdValueId(quotaItemId);
        }
        // 结转记录可能为空，使用 lambda 以免在判空前解引用
        else if (QuotaAttItemType.CARRYDOWN_DURATION.code.equals(type) || QuotaAttItemType.QUIT_DEPART.code.equals(type)) {
            setCarryRecordValue(carryDownRecord, quotaItemId, id -> carryDownRecord.setCarryDownedValueId(id));
        } else if (QuotaAttItemType.CARRYDOWN_EXPIRE.code.equals(type) || QuotaAttItemType.DEPART_EXPIRE_INVALID.code.equals(type)) {
            setCarryRecordValue(carryDownRecord, quotaItemId, id -> carryDownRecord.setPastValueId(id));
        } else if (QuotaAttItemType.INVALID_VALUE_ITEM.code.equals(type)) {
            QuotaDetailClearUtils.addOldReferId(needDelQuotaDetailId, QTLineDetail::getInvalidValueId, qtLineDetail);
            qtLineDetail.setInvalidValueId(quotaItemId);
        } else if (QuotaAttItemType.QUIT_SETTLEMENT.code.equals(type)) {
            setCarryRecordValue(carryDownRecord, quotaItemId, id -> carryDownRecord.setSettlementValueId(id));
        } else if (QuotaAttItemType.FM_CD_INVALID_VALUE_ITEM.code.equals(type)) {
            QuotaDetailClearUtils.addOldReferId(needDelQuotaDetailId, QTLineDetail::getFmCdInvalidValueId, qtLineDetail);
            qtLineDetail.setFmCdInvalidValueId(quotaItemId);
        } else if (QuotaAttItemType.CARRYDOWN_OD_EXPIRE.code.equals(type)) {
            setCarryRecordValue(carryDownRecord, quotaItemId, id -> carryDownRecord.setInvalidOdValueId(id));
        }
    }

    /**
     * Runs the setter only for a non-null record; otherwise the id is silently not stored,
     * although the item was already marked as used.
     */
    private void setCarryRecordValue(QTCarryDownRecord qtCarryDownRecord, Long quotaItemId, Consumer<Long> action) {
        if (qtCarryDownRecord != null) {
            action.accept(quotaItemId);
        }
    }

    /**
     * A light projection of a wtte_quotadetail row: its id, the bid of the line detail it belongs
     * to, the attendance file id and the item type code.
     */
    public static class QuotaItemDebris {
        private long id;
        private long bid;
        private long fileBoId;
        private String type;

        /**
         * Reads the file id from "attfileid", whereas newQuotaItemDebris, the builder flushDb
         * uses, reads "attfileid.id".
         */
        public QuotaItemDebris(DynamicObject quotaItem) {
            this.id = quotaItem.getLong("id");
            this.bid = quotaItem.getLong("bid");
            this.fileBoId = quotaItem.getLong("attfileid");
            this.type = quotaItem.getString("type");
        }

        public QuotaItemDebris() {
        }

        public static QuotaItemDebris newQuotaItemDebris(DynamicObject quotaItem) {
            QuotaItemDebris res = new QuotaItemDebris();
            res.id = quotaItem.getLong("id");
            res.bid = quotaItem.getLong("bid");
            res.fileBoId = quotaItem.getLong("attfileid.id");
            res.type = quotaItem.getString("type");
            return res;
        }

        public long getId() {
            return id;
        }

        public long getBid() {
            return bid;
        }

        public long getFileBoId() {
            return fileBoId;
        }

        public String getType() {
            return type;
        }
    }

    /**
     * Returns the live map, so callers' changes affect what is flushed.
     */
    public Map<Long, QTRuntime> getQtRunTime() {
        return qtRuntimeMap;
    }

    /**
     * 额度缓存实现控制参数
     */
    private static class QuotaRuntimeCacheCTRLParam {
        /**
         * Ten minutes in milliseconds: 10 × 60 × 1000 = 600000.
         */
        private static final long updateIntervalMills = 10 * 60 * 1000L;
        private static volatile Date lastUpdateTime = null;
        private static volatile boolean useOldVersionStoreLogic = false;

        public static boolean useOldVersionStoreLogic() {
            updateParamIfNeed();
            return useOldVersionStoreLogic;
        }

        private static boolean needUpdate() {
            Date tmp = lastUpdateTime;
            // Refreshes when the switch was never loaded, or once the interval has elapsed. For
            // example, loaded at time t, the first call at or after t + 600000 ms reloads it.
            return tmp == null || (tmp.getTime() + updateIntervalMills) <= (new Date()).getTime();
        }

        private static void updateParamIfNeed() {
            // The unlocked check keeps the common path cheap, and the re-check under the lock lets
            // only one thread query. The flag is written before the timestamp, so a thread that
            // sees the new time also sees the new flag.
            if (needUpdate()) {
                synchronized (QuotaRuntimeCacheCTRLParam.class) {
                    if (needUpdate()) {
                        // 真实更新判断开关
                        HRBaseServiceHelper helper = new HRBaseServiceHelper("wtbs_taskpara");
                        DynamicObject[] query = helper.query("category", new QFilter("category", "=", "wtte_qttieoldstore").toArray());
                        useOldVersionStoreLogic = query.length != 0;
                        lastUpdateTime = new Date();
                        LOG.info("QuotaRuntimeCacheCTRLParam update success: useOldVersionStoreLogic={},lastUpdateTime={}", useOldVersionStoreLogic, lastUpdateTime);
                    }
                }
            }
        }
    }

    public boolean isTest() {
        return isTest;
    }
}
