/* Stand-in for the wtp module (kd.wtc.wtp): the in-memory quota state of one attendance file during a run (line pool, bill deals, records) and its flush to the store. */
package kd.wtc.wtp.business.cumulate.trading;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.id.ID;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.deduction.BillApply;
import kd.wtc.wtp.business.cumulate.calculate.model.QTDeductRule;
import kd.wtc.wtp.business.cumulate.trading.model.InstallmentPeriod;
import kd.wtc.wtp.business.cumulate.trading.model.ParentalLeaveGrantRecord;
import kd.wtc.wtp.business.cumulate.trading.model.QTBillDeal;
import kd.wtc.wtp.business.cumulate.trading.model.QTCarryDownRecord;
import kd.wtc.wtp.business.cumulate.trading.model.QTIssueRecord;
import kd.wtc.wtp.business.cumulate.trading.model.QTLineDetail;
import kd.wtc.wtp.business.cumulate.trading.model.QTLineDetailAjRecord;

public class QTRuntime {
    private final Long attFileBoId;
    private final Date createTime;
    private final String version;
    private boolean discard;
    private String discardStr;
    private Boolean prePushDetail = Boolean.FALSE;

    /** Newest version of each line, by business id. */
    private final Map<Long, QTLineDetail> pool = new LinkedHashMap<>();
    private final Set<Long> dirtyLineBids = new LinkedHashSet<>();
    private final Set<Long> waitDelLineBids = new LinkedHashSet<>();

    private final Map<Long, QTDeductRule> deductRuleMap = new HashMap<>();
    /** Deals loaded before the run, by bill id. */
    private final Map<Long, QTBillDeal> preQueryBDMap = new LinkedHashMap<>();
    private final Map<Long, QTBillDeal> waitStoreBillDeal = new LinkedHashMap<>();
    private final Map<Long, QTBillDeal> waitUpdateBillDeal = new LinkedHashMap<>();
    private final Set<Long> waitDelBillDealPk = new HashSet<>();
    private final List<BillApply> dirtyBillApplyPackage = new ArrayList<>();

    private final Map<Long, QTCarryDownRecord> carryDownRecords = new LinkedHashMap<>();
    private final Map<Long, QTLineDetailAjRecord> ajRecords = new LinkedHashMap<>();
    private final List<QTIssueRecord> issueRecords = new ArrayList<>();
    private final List<ParentalLeaveGrantRecord> plGrantRecords = new ArrayList<>();
    private final Set<Long> plGrantDeleteIds = new HashSet<>();
    private final Set<Long> plGrantInvalidIds = new HashSet<>();

    public QTRuntime(Long attFileBoId, Date createTime, String version) {
        this.attFileBoId = attFileBoId;
        this.createTime = createTime;
        this.version = version;
    }

    public Long getAttFileBoId() {
        return attFileBoId;
    }

    public String getVersion() {
        return version;
    }

    public void discard() {
        this.discard = true;
    }

    public boolean isDiscard() {
        return discard;
    }

    public String getDiscardStr() {
        return discardStr;
    }

    public void setDiscardStr(String discardStr) {
        this.discardStr = discardStr;
    }

    public void setPrePushDetail(Boolean prePushDetail) {
        this.prePushDetail = prePushDetail;
    }

    /** Puts lines in the pool (replacing the same business id) without marking them for storing. */
    public void plusPool(Collection<QTLineDetail> lines) {
        for (QTLineDetail line : lines) {
            pool.put(line.getBid(), line);
        }
    }

    /** Puts lines in the pool and marks them for storing. */
    public void plusPoolAndMarkDirty(Collection<QTLineDetail> lines) {
        for (QTLineDetail line : lines) {
            pool.put(line.getBid(), line);
            dirtyLineBids.add(line.getBid());
            waitDelLineBids.remove(line.getBid());
        }
    }

    /** The pooled line of a business id, or null. */
    public QTLineDetail getPoolLine(long bid) {
        return pool.get(bid);
    }

    public Collection<QTLineDetail> getPoolLines() {
        return pool.values();
    }

    void markDirty(long bid) {
        if (pool.containsKey(bid)) {
            dirtyLineBids.add(bid);
        }
    }

    /** Lines to drop from the store (business ids); they leave the pool. */
    public void markDelete(Collection<Long> bids) {
        for (Long bid : bids) {
            pool.remove(bid);
            dirtyLineBids.remove(bid);
            waitDelLineBids.add(bid);
        }
    }

    public List<QTLineDetail> getAllDirtyDetail() {
        List<QTLineDetail> res = new ArrayList<>(dirtyLineBids.size());
        for (Long bid : dirtyLineBids) {
            res.add(pool.get(bid));
        }
        return res;
    }

    /** The newest version of every line the run wrote. */
    public List<QTLineDetail> getNewestDetail() {
        return getAllDirtyDetail();
    }

    public Set<Long> getAllWaitDelLineDetailPK() {
        return waitDelLineBids;
    }

    public void plusDeductRuleMap(Map<Long, QTDeductRule> rules) {
        if (rules != null) {
            deductRuleMap.putAll(rules);
        }
    }

    public Map<Long, QTDeductRule> getDeductRuleMap() {
        return deductRuleMap;
    }

    public void setPreQueryBD(List<QTBillDeal> deals) {
        for (QTBillDeal deal : deals) {
            preQueryBDMap.put(deal.getBillId(), deal);
        }
    }

    public Map<Long, QTBillDeal> getPreQueryBDMap() {
        return preQueryBDMap;
    }

    /** Records a deal to store: new ones are inserted, ones known before the run are rewritten. */
    public void putBillDeal(QTBillDeal deal) {
        waitDelBillDealPk.remove(deal.getId());
        QTBillDeal known = preQueryBDMap.get(deal.getBillId());
        if (known != null && known.getId() == deal.getId()) {
            waitUpdateBillDeal.put(deal.getId(), deal);
        } else {
            waitStoreBillDeal.put(deal.getId(), deal);
        }
        preQueryBDMap.put(deal.getBillId(), deal);
    }

    public List<QTBillDeal> getWaitStoreBillDeal() {
        return new ArrayList<>(waitStoreBillDeal.values());
    }

    public List<QTBillDeal> getWaitUpdateBillDeal() {
        return new ArrayList<>(waitUpdateBillDeal.values());
    }

    public Set<Long> getWaitDelBillDealPk() {
        return waitDelBillDealPk;
    }

    public void addDirtyBillApplyPackage(List<BillApply> bills) {
        dirtyBillApplyPackage.addAll(bills);
    }

    public List<BillApply> getDirtyBillApplyPackage() {
        return dirtyBillApplyPackage;
    }

    public void flushQTCarryDownRecord(List<QTCarryDownRecord> records) {
        for (QTCarryDownRecord record : records) {
            carryDownRecords.put(record.getQtlineDetailId(), record);
        }
    }

    public QTCarryDownRecord getQtCarryDownRecordByLineDetailId(long lineBid) {
        return carryDownRecords.get(lineBid);
    }

    public List<QTCarryDownRecord> getAllQtCarryDownRecords() {
        return new ArrayList<>(carryDownRecords.values());
    }

    public void flushQTLineDetailAjRecord(List<QTLineDetailAjRecord> records) {
        for (QTLineDetailAjRecord record : records) {
            ajRecords.put(record.getLineDetailId(), record);
        }
    }

    public void flushQIIssueRecord(List<QTIssueRecord> records) {
        issueRecords.addAll(records);
    }

    public void flushPLGrantRecords(Long fileBoId, List<ParentalLeaveGrantRecord> records) {
        for (ParentalLeaveGrantRecord record : records) {
            if (record.getAttFileBoId() == null) {
                record.setAttFileBoId(fileBoId);
            }
            plGrantRecords.add(record);
        }
    }

    public void addPLGrantDeleteIds(Set<Long> ids) {
        plGrantDeleteIds.addAll(ids);
    }

    public void addPLGrantInvalidIds(Set<Long> ids) {
        plGrantInvalidIds.addAll(ids);
    }

    /** Writes every runtime that was not discarded to the store. */
    public static void flush(Collection<QTRuntime> runtimes) {
        for (QTRuntime runtime : runtimes) {
            if (!runtime.discard) {
                runtime.flush();
            }
        }
    }

    private void flush() {
        QTLineDetailDBService.deleteLines(waitDelLineBids);
        QTLineDetailDBService.saveLines(getAllDirtyDetail());
        Set<Long> delDeals = new HashSet<>(waitDelBillDealPk);
        QTDealRecordDBService.deleteBillDeals(delDeals);
        List<QTBillDeal> deals = new ArrayList<>(waitStoreBillDeal.values());
        deals.addAll(waitUpdateBillDeal.values());
        deals.removeIf(deal -> delDeals.contains(deal.getId()));
        QTDealRecordDBService.saveBillDeals(deals);
        QTCarryRecordDBService.getInstance().save(carryDownRecords.values());
        QTLineDetailAjRecordDBService.getInstance().save(ajRecords.values());
        saveIssueRecords();
        ParentalLeaveGrantRecordService.apply(plGrantRecords, plGrantDeleteIds, plGrantInvalidIds);
    }

    /** Issue records go to wtte_issuerecord, where the quota init reads them back. */
    private void saveIssueRecords() {
        if (issueRecords.isEmpty()) {
            return;
        }
        HRBaseServiceHelper dao = new HRBaseServiceHelper("wtte_issuerecord");
        List<DynamicObject> rows = new ArrayList<>(issueRecords.size());
        for (QTIssueRecord record : issueRecords) {
            if (record.getId() == null || record.getId() == 0L) {
                record.setId(ID.genLongId());
            }
            DynamicObject row = dao.generateEmptyDynamicObject();
            row.set("id", record.getId());
            row.set("qtdetailid", record.getQtDetailId());
            row.set("installmentissue", record.getInstallmentIssue());
            row.set("installmentissuedate", record.getInstallmentIssueDate());
            row.set("ownvalue", record.getOwnValue());
            row.set("busstatus", record.getBusStatus());
            DynamicObjectCollection entries = row.getDynamicObjectCollection("entryentity");
            if (record.getInstallmentPeriods() != null) {
                for (InstallmentPeriod period : record.getInstallmentPeriods()) {
                    DynamicObject entry = entries.addNew();
                    entry.set("issuequota", period.getIssueQuota());
                    entry.set("issueday", period.getIssueDate());
                }
            }
            rows.add(row);
        }
        dao.deleteByFilter(new QFilter[]{new QFilter("id", "in", rows.stream().map(row -> row.getLong("id")).collect(Collectors.toSet()))});
        dao.save(rows.toArray(new DynamicObject[0]));
    }
}
