/*
 * Gathers the inputs for a quota calculation: the attendance detail table, the quota cycle
 * settings keyed by string, and the bills grouped by attendance file bo id and then by detail
 * logic key. A string index maps back to those keys. Bill lookup goes in two steps, first from the
 * index string built by DetailLogicKey.getIndexKey to the key object, and then within that file's
 * map. The cycle date bounds are computed lazily from the successful cycle infos and cached after
 * the first non-null result.
 */
package kd.wtc.wtes.business.model.rlqt;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.wtc.wtbs.business.model.CircleRestVo;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtes.business.model.attrecord.AttRecordDetailTable;
import kd.wtc.wtes.business.quota.model.QuotaCycInfo;
import kd.wtc.wtp.business.cumulate.trading.model.DetailLogicKey;
import kd.wtc.wtp.business.cumulate.trading.model.QTBillDeal;

/**
 * 额度计算用的考勤明细、周期与单据信息
 */
public class AttRecordDetailHolder {

    /**
     * 考勤数据
     */
    private AttRecordDetailTable attRecordDetailTable;
    /**
     * 周期信息
     */
    private Map<String, QuotaCycInfo> cycSetMap;

    /**
     * 考勤档案boId：明细逻辑键：单据信息
     */
    private Map<Long, Map<DetailLogicKey, List<QTBillDeal>>> boDetailLKListMap;

    /**
     * 索引键：明细逻辑键
     */
    private Map<String, DetailLogicKey> indexMap;

    /**
     * 周期最小开始日期的前一天
     */
    private Date cycMinDate;

    /**
     * 周期内最大结束日期
     */
    private Date cycMaxDate;

    /**
     * Builds the index string from the four ids and resolves it to the key object. That key is
     * then used in the file's own map.
     */
    public List<QTBillDeal> getBillInfo(long attFileBoId, long qtTypeId, long cycleId, long cycleIndex) {


        Map<DetailLogicKey, List<QTBillDeal>> detailLogicKeyListMap = boDetailLKListMap.get(attFileBoId);


        DetailLogicKey detailLogicKey = indexMap.get(DetailLogicKey.getIndexKey(attFileBoId, qtTypeId, cycleId, cycleIndex));

        // An unknown index returns an immutable empty list. Callers must not add to it.
        if (null == detailLogicKey) {
            return Collections.emptyList();
        }


        return detailLogicKeyListMap.get(detailLogicKey);
    }

    /**
     * Returns the live inner map, or null when the file has no bills.
     */
    public Map<DetailLogicKey, List<QTBillDeal>> getDetailLogicKeyListMap(long attFileBoId) {
        return boDetailLKListMap.get(attFileBoId);
    }

    public void setDetailLogicKeyListMap(Map<Long, Map<DetailLogicKey, List<QTBillDeal>>> boDetailLKListMap) {
        this.boDetailLKListMap = boDetailLKListMap;
    }


    public Map<Long, Map<DetailLogicKey, List<QTBillDeal>>> getBoDetailLKListMap() {
        return this.boDetailLKListMap;
    }

    public Map<String, DetailLogicKey> getIndexMap() {
        return indexMap;
    }

    public void setIndexMap(Map<String, DetailLogicKey> indexMap) {
        this.indexMap = indexMap;
    }

    public Map<String, QuotaCycInfo> getCycSetMap() {
        return this.cycSetMap;
    }

    public void setCycSetMap(Map<String, QuotaCycInfo> cycSetMap) {
        this.cycSetMap = cycSetMap;
    }

    public AttRecordDetailTable getAttRecordDetailTable() {
        return attRecordDetailTable;
    }

    public void setAttRecordDetailTable(AttRecordDetailTable attRecordDetailTable) {
        this.attRecordDetailTable = attRecordDetailTable;
    }

    /**
     * Returns the day before the earliest rest start date across all successful cycle infos. If
     * the earliest start is the 1st of a month, the cached value is the last day of the previous
     * month. A null result is not cached, so it is recomputed on every call.
     */
    public Date getCycMinDate() {
        if (null != cycMinDate) {
            return cycMinDate;
        }
        // The cache is not cleared by setCycSetMap, so a map set after the first successful call
        // does not change the cached bound.
        if (WTCCollections.isEmpty(cycSetMap)) {
            return null;
        }
        // Infos whose success flag is false are skipped. Each info contributes its own earliest
        // rest period, and the overall minimum is taken by start date.
        CircleRestVo restVo = cycSetMap.values().stream().filter(QuotaCycInfo::isSuccessFlag)
                .map(quotaCycInfo -> quotaCycInfo.getRestVos().stream().min(Comparator.comparing(CircleRestVo::getStartDate)).orElse(null))
                .filter(Objects::nonNull)
                .min(Comparator.comparing(CircleRestVo::getStartDate))
                .orElse(null);
        if (null != restVo) {
            // The one-day step back puts the bound just before the first cycle day.
            cycMinDate = WTCDateUtils.addDays(restVo.getStartDate(), -1);
            return cycMinDate;
        }
        return null;
    }

    /**
     * Returns the latest rest end date across successful cycle infos, without any shift, and
     * caches it the same way as the minimum.
     */
    public Date getCycMaxDate() {
        if (null != cycMaxDate) {
            return cycMaxDate;
        }
        if (WTCCollections.isEmpty(cycSetMap)) {
            return null;
        }
        // Mirrors getCycMinDate: each info's latest end is taken first, and then the overall
        // maximum.
        CircleRestVo restVo = cycSetMap.values().stream().filter(QuotaCycInfo::isSuccessFlag)
                .map(quotaCycInfo -> quotaCycInfo.getRestVos().stream().max(Comparator.comparing(CircleRestVo::getEndDate)).orElse(null))
                .filter(Objects::nonNull)
                .max(Comparator.comparing(CircleRestVo::getEndDate))
                .orElse(null);
        if (null != restVo) {
            cycMaxDate = restVo.getEndDate();
            return cycMaxDate;
        }
        return null;
    }
}
