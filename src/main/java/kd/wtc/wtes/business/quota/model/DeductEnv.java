/*
 * Shared state for quota deduction, mostly keyed by attendance file BO id: bills, bill-deal
 * records, quota line details, per-line calculation rules, deduction rules, failure messages and
 * item version-to-BO ids. All maps except the line-rule map are injected through setters, and the
 * lookup methods throw NullPointerException if their map was never set. get methods leave entries
 * in place, while handOver methods remove them, so a file's data can be handed over only once.
 * initLineUseDateRange must run after setFileBo2LineMap to fill the overall earliest start and
 * latest end dates.
 */
package kd.wtc.wtes.business.quota.model;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.hr.hbp.common.util.concurrent.NullableConcurrentHashMap;
import kd.wtc.wtbs.common.deduction.BillApply;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtes.business.model.rlqt.QTCalRule;
import kd.wtc.wtes.common.lang.WtesException;
import kd.wtc.wtp.business.cumulate.calculate.model.QTDeductRule;
import kd.wtc.wtp.business.cumulate.trading.model.QTBillDeal;
import kd.wtc.wtp.business.cumulate.trading.model.QTLineDetail;

public class DeductEnv {

    /**
     * 假勤应用BO - LineRuleList<br/>
     */
    private final Map<Long, Map<Long, QTCalRule>> fileBo2LineRuleMap = new NullableConcurrentHashMap<>(16);

    /**
     * 假勤应用BO - BillDealList<br/>
     */
    private Map<Long, List<QTBillDeal>> fileBo2BillDealMap;

    /**
     * 存在占用其它假期重复的单据id集合<br/>
     */
    private Set<Long> billSetExistRepeatBillDeal;

    /**
     * Bill deals per file BO id, read by getRepairLineBDByFileBoId. It must be set through
     * setUseToRepairLineBDMap before that method runs.
     */
    private Map<Long, List<QTBillDeal>> useToRepairLineBDMap;

    /**
     * key -> 扣减规则指标主键;value -> 扣减规则<br/>
     */
    private Map<Long, QTDeductRule> deductRuleMap;

    /**
     * 假勤应用BO - errMsg<br/>
     */
    private Map<Long, String> failAttFileBoMap;

    /**
     * 假勤应用BO - BillList<br/>
     */
    private Map<Long, List<BillApply>> fileBo2BillMap;

    /**
     * 假勤应用BO - LineDetailList<br/>
     */
    private Map<Long, List<QTLineDetail>> fileBo2LineMap;

    /**
     * vid 2 boId 数据<br/>
     */
    private Map<Long, Long> itemVid2ItemBoIdMap;

    /**
     * 所有额度假勤应用中的额度行最早开始日期
     */
    private Date minLineStartDate;

    /**
     * 所有额度假勤应用中的额度行最晚结束日期
     */
    private Date maxLineEndDate;

    /**
     * A missing id gets WTCCollections.modifiableEmptyList() instead of null. A found list is
     * returned as stored, so changes to it show in the map.
     */
    public List<QTBillDeal> getRepairLineBDByFileBoId(long fileBoId) {
        return this.useToRepairLineBDMap.getOrDefault(fileBoId, WTCCollections.modifiableEmptyList());
    }

    public List<QTBillDeal> getBillDealListByFileBoId(long fileBoId) {
        return this.getFileBo2BillDealMap().getOrDefault(fileBoId, WTCCollections.modifiableEmptyList());
    }

    /**
     * Removes the file's bill deals, so a second hand-over for the same id returns an empty list.
     * Use getBillDealListByFileBoId to read them without removing.
     */
    public List<QTBillDeal> handOverBillDealListByFileBoId(long fileBoId) {
        List<QTBillDeal> remove = this.getFileBo2BillDealMap().remove(fileBoId);
        return remove == null ? WTCCollections.modifiableEmptyList() : remove;
    }

    public List<QTLineDetail> getLineDetailByFileBoId(Long fileBoId) {
        return this.fileBo2LineMap.getOrDefault(fileBoId, WTCCollections.modifiableEmptyList());
    }

    /**
     * A file with a non-empty message in failAttFileBoMap fails with a WtesException carrying that
     * message, before any bill lookup. Otherwise a missing entry gives an empty list.
     */
    public List<BillApply> getBillsByFileBoId(Long fileBoId) {
        String errMsg = this.getFailAttFileBoMap().get(fileBoId);
        if (WTCStringUtils.isNotEmpty(errMsg)) {
            throw new WtesException(errMsg);
        }
        List<BillApply> bills = this.getFileBo2BillMap().get(fileBoId);
        return bills == null ? WTCCollections.modifiableEmptyList() : bills;
    }

    /**
     * The failure check runs before the removal, so a failed file's bills stay in the map after
     * the exception.
     */
    public List<BillApply> handOverBillsByFileBoId(Long fileBoId) {
        String errMsg = this.getFailAttFileBoMap().get(fileBoId);
        if (WTCStringUtils.isNotEmpty(errMsg)) {
            throw new WtesException(errMsg);
        }
        List<BillApply> bills = this.getFileBo2BillMap().remove(fileBoId);
        return bills == null ? WTCCollections.modifiableEmptyList() : bills;
    }

    /**
     * Scans every line of every file, and the null checks let the first line seed both bounds. For
     * example, lines covering days 1 to 10 and days 5 to 20 give a minimum of day 1 and a maximum
     * of day 20. The bounds are never reset, so a repeated call can only widen them. With no
     * lines, both stay null.
     */
    public void initLineUseDateRange() {
        for (List<QTLineDetail> lineList : this.fileBo2LineMap.values()) {
            for (QTLineDetail line : lineList) {
                // 最小开始日期
                if (this.minLineStartDate == null || line.getGenStartDate().before(this.minLineStartDate)) {
                    this.minLineStartDate = line.getGenStartDate();
                }
                // 最大结束日期
                if (this.maxLineEndDate == null || line.getGenEndDate().after(this.maxLineEndDate)) {
                    this.maxLineEndDate = line.getGenEndDate();
                }
            }
        }
    }

    public void putLineRuleMap(long fileBoId, Map<Long, QTCalRule> lineRuleMap) {
        fileBo2LineRuleMap.put(fileBoId, lineRuleMap);
    }

    /**
     * Returns null rather than an empty map for an unknown id, unlike the list getters.
     */
    public Map<Long, QTCalRule> getLineRuleMap(long fileBoId) {
        return fileBo2LineRuleMap.get(fileBoId);
    }

    /**
     * Removes the rule map, so calling this again for the same id returns null.
     */
    public Map<Long, QTCalRule> handOverLineRuleMap(long fileBoId) {
        return fileBo2LineRuleMap.remove(fileBoId);
    }

    /**
     * Needs setBillSetExistRepeatBillDeal to have been called first. Returns true only for bill
     * ids in that injected set.
     */
    public boolean existRepeatBillDeal(long billId) {
        return this.billSetExistRepeatBillDeal.contains(billId);
    }

    /**
     * An unknown version id gives 0L, so callers can't tell a missing entry from a stored 0.
     */
    public long getItemBoIdByVid(long itemVid) {
        return this.itemVid2ItemBoIdMap.getOrDefault(itemVid, 0L);
    }

    public Map<Long, Long> getItemVid2ItemBoIdMap() {
        return this.itemVid2ItemBoIdMap;
    }

    public void setItemVid2ItemBoIdMap(Map<Long, Long> itemVid2ItemBoIdMap) {
        this.itemVid2ItemBoIdMap = itemVid2ItemBoIdMap;
    }

    public Map<Long, QTDeductRule> getDeductRuleMap() {
        return this.deductRuleMap;
    }

    public void setDeductRuleMap(Map<Long, QTDeductRule> deductRuleMap) {
        this.deductRuleMap = deductRuleMap;
    }

    public Map<Long, String> getFailAttFileBoMap() {
        return this.failAttFileBoMap;
    }

    public void setFailAttFileBoMap(Map<Long, String> failAttFileBoMap) {
        this.failAttFileBoMap = failAttFileBoMap;
    }

    public Map<Long, List<BillApply>> getFileBo2BillMap() {
        return this.fileBo2BillMap;
    }

    public void setFileBo2BillMap(Map<Long, List<BillApply>> fileBo2BillMap) {
        this.fileBo2BillMap = fileBo2BillMap;
    }

    public Map<Long, List<QTLineDetail>> getFileBo2LineMap() {
        return this.fileBo2LineMap;
    }

    public void setFileBo2LineMap(Map<Long, List<QTLineDetail>> fileBo2LineMap) {
        this.fileBo2LineMap = fileBo2LineMap;
    }

    public Date getMinLineStartDate() {
        return this.minLineStartDate;
    }

    public Date getMaxLineEndDate() {
        return this.maxLineEndDate;
    }

    public Map<Long, List<QTBillDeal>> getFileBo2BillDealMap() {
        return this.fileBo2BillDealMap;
    }

    public void setFileBo2BillDealMap(Map<Long, List<QTBillDeal>> fileBo2BillDealMap) {
        this.fileBo2BillDealMap = fileBo2BillDealMap;
    }

    public Set<Long> getBillSetExistRepeatBillDeal() {
        return this.billSetExistRepeatBillDeal;
    }

    public void setBillSetExistRepeatBillDeal(Set<Long> billSetExistRepeatBillDeal) {
        this.billSetExistRepeatBillDeal = billSetExistRepeatBillDeal;
    }

    public Map<Long, List<QTBillDeal>> getUseToRepairLineBDMap() {
        return this.useToRepairLineBDMap;
    }

    public void setUseToRepairLineBDMap(Map<Long, List<QTBillDeal>> useToRepairLineBDMap) {
        this.useToRepairLineBDMap = useToRepairLineBDMap;
    }
}
