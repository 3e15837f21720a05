/* Stand-in for the wtp module (kd.wtc.wtp): stores bill deals (wtp_qtbilldeal, wtp_qtbillentrydeal, wtp_qtbillentrydealdetail) and bill apply packages (wtp_qtbillapply). */
package kd.wtc.wtp.business.cumulate.trading;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.id.ID;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.deduction.BillApply;
import kd.wtc.wtp.business.cumulate.trading.model.DetailLogicKey;
import kd.wtc.wtp.business.cumulate.trading.model.QTBillDeal;
import kd.wtc.wtp.business.cumulate.trading.model.QTBillEntryDeal;
import kd.wtc.wtp.business.cumulate.trading.model.QTBillEntryDealDetail;
import kd.wtc.wtp.business.cumulate.trading.model.QTLineDetail;

public final class QTDealRecordDBService {
    /** Bill entry deals; "pid" holds the bill deal row. */
    public static final HRBaseServiceHelper bedDao = new HRBaseServiceHelper("wtp_qtbillentrydeal");
    private static final HRBaseServiceHelper DEAL_DAO = new HRBaseServiceHelper("wtp_qtbilldeal");
    private static final HRBaseServiceHelper DETAIL_DAO = new HRBaseServiceHelper("wtp_qtbillentrydealdetail");
    private static final HRBaseServiceHelper APPLY_DAO = new HRBaseServiceHelper("wtp_qtbillapply");

    private QTDealRecordDBService() {
    }

    /** The deal of each bill, keyed by bill id. */
    public static Map<Long, QTBillDeal> loadBDByBillId(Collection<Long> billIds, boolean withDetail) {
        Map<Long, QTBillDeal> res = new LinkedHashMap<>();
        if (billIds == null || billIds.isEmpty()) {
            return res;
        }
        for (QTBillDeal deal : loadDeals(new QFilter("billid", "in", billIds), withDetail)) {
            res.put(deal.getBillId(), deal);
        }
        return res;
    }

    /** Every deal that took quota from one of the lines (business ids), keyed by deal id. */
    public static Map<Long, QTBillDeal> loadBillDealByLineId(Collection<Long> lineIds) {
        Map<Long, QTBillDeal> res = new LinkedHashMap<>();
        if (lineIds == null || lineIds.isEmpty()) {
            return res;
        }
        Set<Long> dealIds = Arrays.stream(DETAIL_DAO.loadDynamicObjectArray(new QFilter[]{new QFilter("qtsummarydetailid", "in", lineIds)}))
                .map(row -> row.getLong("dealid")).collect(Collectors.toSet());
        if (dealIds.isEmpty()) {
            return res;
        }
        for (QTBillDeal deal : loadDeals(new QFilter("id", "in", dealIds), true)) {
            res.put(deal.getId(), deal);
        }
        return res;
    }

    /**
     * For each key, the deals that took quota from a stored line of that file, type, cycle and period;
     * every key gets an entry.
     */
    public static Map<DetailLogicKey, List<QTBillDeal>> loadBillInfo(List<DetailLogicKey> keys) {
        Map<DetailLogicKey, List<QTBillDeal>> res = new LinkedHashMap<>();
        Map<String, DetailLogicKey> byIndex = new LinkedHashMap<>();
        for (DetailLogicKey key : keys) {
            res.put(key, new ArrayList<>());
            byIndex.put(DetailLogicKey.getIndexKey(key.getAttFileBoId(), key.getQtTypeId(), key.getCycleId(), key.getCycleIndex()), key);
        }
        if (keys.isEmpty()) {
            return res;
        }
        QFilter filter = new QFilter("attfilebo", "in", keys.stream().map(DetailLogicKey::getAttFileBoId).collect(Collectors.toSet()))
                .and("qttype", "in", keys.stream().map(DetailLogicKey::getQtTypeId).collect(Collectors.toSet()))
                .and("periodcircleid", "in", keys.stream().map(DetailLogicKey::getCycleId).collect(Collectors.toSet()))
                .and("periodnum", "in", keys.stream().map(DetailLogicKey::getCycleIndex).collect(Collectors.toSet()));
        Map<Long, DetailLogicKey> lineKey = new LinkedHashMap<>();
        for (QTLineDetail line : QTLineDetailDBService.loadLines(filter)) {
            DetailLogicKey key = byIndex.get(DetailLogicKey.getIndexKey(line.getAttFileBoId(), line.getQtTypeId(), line.getpCycleId(), line.getPeriodNum()));
            if (key != null) {
                lineKey.put(line.getBid(), key);
            }
        }
        for (QTBillDeal deal : loadBillDealByLineId(lineKey.keySet()).values()) {
            Set<DetailLogicKey> dealKeys = deal.getEntryDealList().stream()
                    .flatMap(entry -> entry.getDetailList().stream())
                    .map(detail -> lineKey.get(detail.getQtSummaryDetailId()))
                    .filter(key -> key != null)
                    .collect(Collectors.toSet());
            for (DetailLogicKey key : dealKeys) {
                res.get(key).add(deal);
            }
        }
        return res;
    }

    private static List<QTBillDeal> loadDeals(QFilter filter, boolean withDetail) {
        DynamicObject[] dealRows = DEAL_DAO.loadDynamicObjectArray(new QFilter[]{filter});
        Map<Long, QTBillDeal> deals = new LinkedHashMap<>();
        for (DynamicObject row : dealRows) {
            QTBillDeal deal = new QTBillDeal();
            deal.setId(row.getLong("id"));
            deal.setBillId(row.getLong("billid"));
            deal.setBillNumber(row.getString("billnumber"));
            deal.setParentBillId(row.getLong("parentbillid"));
            deal.setAttFileBoId(row.getLong("attfileboid"));
            deal.setApplyTime(row.getDate("applytime"));
            deals.put(deal.getId(), deal);
        }
        if (deals.isEmpty()) {
            return new ArrayList<>();
        }
        Map<Long, QTBillEntryDeal> entries = new LinkedHashMap<>();
        for (DynamicObject row : bedDao.loadDynamicObjectArray(new QFilter[]{new QFilter("dealid", "in", deals.keySet())})) {
            QTBillEntryDeal entry = new QTBillEntryDeal();
            entry.setId(row.getLong("id"));
            entry.setBillEntryId(row.getLong("billentryid"));
            entry.setDeductRuleId(row.getLong("deductruleid"));
            entry.setStartDate(row.getDate("startdate"));
            entry.setEndDate(row.getDate("enddate"));
            deals.get(row.getLong("dealid")).getEntryDealList().add(entry);
            entries.put(entry.getId(), entry);
        }
        if (withDetail && !entries.isEmpty()) {
            for (DynamicObject row : DETAIL_DAO.loadDynamicObjectArray(new QFilter[]{new QFilter("entrydealid", "in", entries.keySet())})) {
                QTBillEntryDealDetail detail = new QTBillEntryDealDetail();
                detail.setQtSummaryDetailId(row.getLong("qtsummarydetailid"));
                detail.setUseDate(row.getDate("usedate"));
                detail.setValue(row.getBigDecimal("value"));
                entries.get(row.getLong("entrydealid")).getDetailList().add(detail);
            }
        }
        return new ArrayList<>(deals.values());
    }

    /** Writes the deals, replacing what was stored under the same deal ids. */
    public static void saveBillDeals(Collection<QTBillDeal> deals) {
        if (deals.isEmpty()) {
            return;
        }
        deleteBillDeals(deals.stream().map(QTBillDeal::getId).collect(Collectors.toSet()));
        List<DynamicObject> dealRows = new ArrayList<>();
        List<DynamicObject> entryRows = new ArrayList<>();
        List<DynamicObject> detailRows = new ArrayList<>();
        for (QTBillDeal deal : deals) {
            DynamicObject dealRow = DEAL_DAO.generateEmptyDynamicObject();
            dealRow.set("id", deal.getId());
            dealRow.set("billid", deal.getBillId());
            dealRow.set("billnumber", deal.getBillNumber());
            dealRow.set("parentbillid", deal.getParentBillId());
            dealRow.set("attfileboid", deal.getAttFileBoId());
            dealRow.set("applytime", deal.getApplyTime());
            dealRows.add(dealRow);
            for (QTBillEntryDeal entry : deal.getEntryDealList()) {
                if (entry.getId() == 0L) {
                    entry.setId(ID.genLongId());
                }
                DynamicObject entryRow = bedDao.generateEmptyDynamicObject();
                entryRow.set("id", entry.getId());
                entryRow.set("pid", dealRow);
                entryRow.set("dealid", deal.getId());
                entryRow.set("billentryid", entry.getBillEntryId());
                entryRow.set("deductruleid", entry.getDeductRuleId());
                entryRow.set("startdate", entry.getStartDate());
                entryRow.set("enddate", entry.getEndDate());
                entryRows.add(entryRow);
                for (QTBillEntryDealDetail detail : entry.getDetailList()) {
                    DynamicObject detailRow = DETAIL_DAO.generateEmptyDynamicObject();
                    detailRow.set("id", ID.genLongId());
                    detailRow.set("dealid", deal.getId());
                    detailRow.set("entrydealid", entry.getId());
                    detailRow.set("qtsummarydetailid", detail.getQtSummaryDetailId());
                    detailRow.set("usedate", detail.getUseDate());
                    detailRow.set("value", detail.getValue());
                    detailRows.add(detailRow);
                }
            }
        }
        DEAL_DAO.save(dealRows.toArray(new DynamicObject[0]));
        if (!entryRows.isEmpty()) {
            bedDao.save(entryRows.toArray(new DynamicObject[0]));
        }
        if (!detailRows.isEmpty()) {
            DETAIL_DAO.save(detailRows.toArray(new DynamicObject[0]));
        }
    }

    public static void deleteBillDeals(Collection<Long> dealIds) {
        if (dealIds == null || dealIds.isEmpty()) {
            return;
        }
        QFilter[] byDeal = new QFilter[]{new QFilter("dealid", "in", dealIds)};
        DETAIL_DAO.deleteByFilter(byDeal);
        bedDao.deleteByFilter(byDeal);
        DEAL_DAO.deleteByFilter(new QFilter[]{new QFilter("id", "in", dealIds)});
    }

    /** Drops the stored bill apply packages with these ids. */
    public static void deleteBillApplyPackage(Set<Long> billIds) {
        Set<Long> ids = new HashSet<>(billIds);
        ids.remove(0L);
        if (!ids.isEmpty()) {
            APPLY_DAO.deleteByFilter(new QFilter[]{new QFilter("id", "in", ids)});
        }
    }

    /** Stores each bill apply package (the bill as deducted) as JSON under its id. */
    public static void saveBillApplyPackage(Collection<BillApply> bills) {
        if (bills == null || bills.isEmpty()) {
            return;
        }
        DynamicObject[] rows = bills.stream().map(bill -> {
            DynamicObject row = APPLY_DAO.generateEmptyDynamicObject();
            row.set("id", bill.getId());
            row.set("parentid", bill.getParentId());
            row.set("attfileboid", bill.getAttFileBoId());
            row.set("billno", bill.getBillNo());
            row.set("content", JSON.toJSONString(bill));
            return row;
        }).toArray(DynamicObject[]::new);
        APPLY_DAO.save(rows);
    }
}
