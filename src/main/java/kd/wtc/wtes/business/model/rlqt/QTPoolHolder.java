/*
 * Indexes a batch of QTPool objects for lookups by attendance file. The of factory groups the
 * pools by attFileBoId and, in the same pass, records every line detail under its DetailLogicKey
 * as a bid paired with a QTTieLineDetail built from that line. The query methods then read only
 * these two maps and filter line details by type, cycle, period and source. The carry-down and
 * adjustment record maps are stored beside them unchanged for callers to read. All state is filled
 * in by the factories, so an instance made with the implicit constructor holds only empty maps.
 */
package kd.wtc.wtes.business.model.rlqt;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.hr.hbp.common.util.concurrent.NullableConcurrentHashMap;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtp.business.cumulate.calculate.model.result.QTPool;
import kd.wtc.wtp.business.cumulate.formula.QTTieLineDetail;
import kd.wtc.wtp.business.cumulate.trading.model.DetailLogicKey;
import kd.wtc.wtp.business.cumulate.trading.model.QTCarryDownRecord;
import kd.wtc.wtp.business.cumulate.trading.model.QTLineDetail;
import kd.wtc.wtp.business.cumulate.trading.model.QTLineDetailAjRecord;
import kd.wtc.wtp.business.cumulate.trading.model.ScalableExtObj;

public class QTPoolHolder extends ScalableExtObj {

    private Map<Long, List<QTPool>> qtPoolMap = new NullableConcurrentHashMap<>();

    private Map<Long, QTCarryDownRecord> qtCarryDownRecordMap = new NullableConcurrentHashMap<>(16);

    //按明细逻辑键记录已入库的明细
    private final Map<DetailLogicKey, List<QTTieCalLineDetail>> dbDetailRecorder = new NullableConcurrentHashMap<>(16);

    private Map<Long, QTLineDetailAjRecord> qtLineDetailAjRecordMap = new NullableConcurrentHashMap<>(16);

    /**
     * Pairs the line's bid, read once at construction, with a QTTieLineDetail built from the same
     * line.
     */
    private static class QTTieCalLineDetail {

        private final long bid;
        private final QTTieLineDetail obj;

        public QTTieCalLineDetail(QTLineDetail line) {
            this.bid = line.getBid();
            this.obj = new QTTieLineDetail(line);
        }

        public long getBid() {
            return bid;
        }

        public QTTieLineDetail getObj() {
            return obj;
        }
    }

    /**
     * Collects the bids recorded under the key into a set, so duplicate bids collapse. A key with
     * no entry gives an empty set.
     */
    public Set<Long> getOldDBLineDetailId(DetailLogicKey key) {
        return dbDetailRecorder.getOrDefault(key, WTCCollections.modifiableEmptyList())
            .stream().map(QTTieCalLineDetail::getBid)
            .collect(Collectors.toSet());
    }

    /**
     * Builds a DetailLogicKey from the four values and returns the wrappers recorded under a
     * matching key, in insertion order. If nothing was recorded under that key, the result is an
     * empty array.
     */
    public QTTieLineDetail[] getOldQTTieLineDetail(Long attFileBoId, Long qtTypeId, long cycSetId, int periodNum) {
        return dbDetailRecorder.getOrDefault(
                new DetailLogicKey(attFileBoId, qtTypeId, cycSetId, periodNum),
                WTCCollections.modifiableEmptyList()
            )
            .stream().map(QTTieCalLineDetail::getObj)
            .toArray(QTTieLineDetail[]::new);
    }

    /**
     * An empty list, as judged by WTCCollections.isEmpty, returns a holder with only empty maps.
     * Otherwise each line detail is appended to a LinkedList under its own key, so several lines
     * that share a key keep their pool and list order.
     */
    public static QTPoolHolder of(List<QTPool> qtPools) {
        QTPoolHolder qtPoolHolder = new QTPoolHolder();
        if (WTCCollections.isEmpty(qtPools)) {
            return qtPoolHolder;
        }
        qtPoolHolder.qtPoolMap = qtPools.stream().collect(Collectors.groupingBy(QTPool::getAttFileBoId));
        for (QTPool qtPool : qtPools) {
            for (QTLineDetail lineDetail : qtPool.getLineDetailList()) {
                qtPoolHolder.dbDetailRecorder.computeIfAbsent(
                        new DetailLogicKey(lineDetail), key -> new LinkedList<>()
                    )
                    .add(new QTTieCalLineDetail(lineDetail));
            }
        }
        return qtPoolHolder;
    }

    /**
     * Builds the pool indexes first, then stores the two record maps exactly as passed, replacing
     * the empty defaults.
     */
    public static QTPoolHolder of(List<QTPool> qtPools,Map<Long,QTCarryDownRecord> qtCarryDownRecordMap,Map<Long, QTLineDetailAjRecord> qtLineDetailAjRecordMap) {
        QTPoolHolder qtPoolHolder = of(qtPools);
        qtPoolHolder.qtCarryDownRecordMap = qtCarryDownRecordMap;
        qtPoolHolder.qtLineDetailAjRecordMap = qtLineDetailAjRecordMap;
        return qtPoolHolder;
    }

    /**
     * Only the attFileBoId part of the key selects pools. The qtTypeId, cycle id, period number
     * and source are then matched on each line detail. For example, a key with cycle index 2 keeps
     * only lines whose getPeriodNum returns 2 and whose source equals the given one.
     */
    public List<QTLineDetail> getLastCalLine(DetailLogicKey curDetailLogicKey, String source) {
        List<QTPool> qtPools = qtPoolMap.get(curDetailLogicKey.getAttFileBoId());
        if (WTCCollections.isEmpty(qtPools)) {
            return Collections.emptyList();
        }
        return qtPools.stream()
                .flatMap(pool -> pool.getLineDetailList().stream())
                .filter(line -> line.getQtTypeId() == curDetailLogicKey.getQtTypeId())
                .filter(line -> line.getpCycleId() == curDetailLogicKey.getCycleId())
                .filter(line -> line.getPeriodNum() == curDetailLogicKey.getCycleIndex())
                .filter(line -> line.getSource().equals(source))
                .collect(Collectors.toList());
    }

    /**
     * Returns the map's value directly, without the empty-list fallback that the overloads apply.
     */
    public List<QTPool> getQtPoolByFileBoId(Long attFileBoId) {
        return qtPoolMap.get(attFileBoId);
    }

    /**
     * Returns all line details of the file's pools that have the given qtTypeId, across every
     * period. An empty result is always Collections.emptyList().
     */
    public List<QTLineDetail> getQtPoolByFileBoId(Long attFileBoId, Long qtTypeId) {
        List<QTPool> qtPools = qtPoolMap.get(attFileBoId);
        if (WTCCollections.isEmpty(qtPools)) {
            return Collections.emptyList();
        }
        List<QTLineDetail> collect = qtPools.stream().flatMap(qtPool -> qtPool.getLineDetailList().stream().filter(qtLineDetail -> qtTypeId ==qtLineDetail.getQtTypeId())).collect(Collectors.toList());
        if (WTCCollections.isEmpty(collect)){
            return Collections.emptyList();
        }
        return collect;
    }

    /**
     * Works like the two-argument form but also requires an exact match on the period number.
     */
    public List<QTLineDetail> getQtPoolByFileBoId(Long attFileBoId, int periodNum, Long qtTypeId) {
        List<QTPool> qtPools = qtPoolMap.get(attFileBoId);
        if (WTCCollections.isEmpty(qtPools)) {
            return Collections.emptyList();
        }
        List<QTLineDetail> collect = qtPools.stream().flatMap(qtPool ->
                qtPool.getLineDetailList().stream().
                        filter(qtLineDetail -> periodNum == qtLineDetail.getPeriodNum() && qtTypeId ==qtLineDetail.getQtTypeId())
                ).collect(Collectors.toList());
        if (WTCCollections.isEmpty(collect)){
            return Collections.emptyList();
        }
        return collect;
    }

    /**
     * Keeps lines of the given type whose period number is strictly lower than periodNum. For
     * example, periodNum 3 returns lines from periods 1 and 2 but not from period 3.
     */
    public List<QTLineDetail> getBeforeCurPeriodNumQtPool(Long attFileBoId, int periodNum, Long qtTypeId) {
        List<QTPool> qtPools = qtPoolMap.get(attFileBoId);
        if (WTCCollections.isEmpty(qtPools)) {
            return Collections.emptyList();
        }
        List<QTLineDetail> collect = qtPools.stream().flatMap(qtPool ->
                qtPool.getLineDetailList().stream().
                        filter(qtLineDetail -> qtLineDetail.getPeriodNum() < periodNum && qtTypeId ==qtLineDetail.getQtTypeId())
        ).collect(Collectors.toList());
        if (WTCCollections.isEmpty(collect)){
            return Collections.emptyList();
        }
        return collect;
    }

    /**
     * Returns the stored map itself, which is the one passed to the three-argument of when that
     * factory was used.
     */
    public Map<Long, QTCarryDownRecord> getQtCarryDownRecordMap() {
        return this.qtCarryDownRecordMap;
    }

    public Map<Long, QTLineDetailAjRecord> getQtLineDetailAjRecordMap(){
        return  this.qtLineDetailAjRecordMap;
    }

}
