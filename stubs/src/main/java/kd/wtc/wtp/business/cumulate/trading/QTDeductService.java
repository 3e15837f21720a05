/* Stand-in for the wtp module (kd.wtc.wtp): deducts leave bills from an attendance file's quota lines in its QTRuntime (refund the bill's old deal, then draw on lines in deduct-rule order). */
package kd.wtc.wtp.business.cumulate.trading;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.id.ID;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.deduction.BillApply;
import kd.wtc.wtbs.common.deduction.BillApplyEntry;
import kd.wtc.wtp.business.cumulate.calculate.model.QTDeductRule;
import kd.wtc.wtp.business.cumulate.calculate.model.QTType;
import kd.wtc.wtp.business.cumulate.calculate.model.result.MBApplyRes;
import kd.wtc.wtp.business.cumulate.trading.model.QTBillDeal;
import kd.wtc.wtp.business.cumulate.trading.model.QTBillEntryDeal;
import kd.wtc.wtp.business.cumulate.trading.model.QTBillEntryDealDetail;
import kd.wtc.wtp.business.cumulate.trading.model.QTLineDetail;

public final class QTDeductService {
    public static final String UN_COVER = "UN_COVER";
    public static final String ENTRY_APPLY_NEGATIVE = "ENTRY_APPLY_NEGATIVE";

    private QTDeductService() {
    }

    /**
     * The deduct rules the bills' entries name (wtp_qtdeducrule, quota types in the order of its
     * "entryentity" rows), keyed by rule id.
     */
    public static Map<Long, QTDeductRule> initDeductRule(List<BillApply> bills) {
        Set<Long> ruleIds = new HashSet<>();
        for (BillApply bill : bills) {
            if (bill.getEntryEntities() != null) {
                for (BillApplyEntry entry : bill.getEntryEntities()) {
                    if (entry.getDeductionRuleId() != 0L) {
                        ruleIds.add(entry.getDeductionRuleId());
                    }
                }
            }
        }
        Map<Long, QTDeductRule> res = new LinkedHashMap<>();
        if (ruleIds.isEmpty()) {
            return res;
        }
        HRBaseServiceHelper dao = new HRBaseServiceHelper("wtp_qtdeducrule");
        for (DynamicObject row : dao.loadDynamicObjectArray(new QFilter[]{new QFilter("id", "in", ruleIds)})) {
            QTDeductRule rule = new QTDeductRule();
            rule.setId(row.getLong("id"));
            for (DynamicObject entry : row.getDynamicObjectCollection("entryentity")) {
                rule.getDeductOrder().add(new QTType(entry.getLong("qttype.id"), entry.getString("qttype.number"),
                        entry.getString("qttype.name")));
            }
            res.put(rule.getId(), rule);
        }
        return res;
    }

    /** A bill deducted before keeps the apply time of its first deduction, so the order stays stable. */
    public static void coverApplyDate(List<BillApply> bills, Map<Long, QTBillDeal> dealByBillId) {
        for (BillApply bill : bills) {
            QTBillDeal deal = dealByBillId.get(bill.getId());
            if (deal != null && deal.getApplyTime() != null) {
                bill.setApplyTime(deal.getApplyTime());
            }
        }
    }

    /** Gives back to the runtime's lines what these deals took. */
    public static void batchRefundBillDeal(List<QTBillDeal> deals, QTRuntime runtime) {
        for (QTBillDeal deal : deals) {
            refund(deal, runtime);
        }
    }

    /**
     * For each bill in order: refund its earlier deal, then deduct its entries. Returns the first
     * failure (bill id and code), or null when every bill was deducted.
     */
    public static MBApplyRes batchRefundAndDeductWithQTRuntime(QTRuntime runtime, List<BillApply> bills) {
        for (BillApply bill : bills) {
            QTBillDeal old = runtime.getPreQueryBDMap().get(bill.getId());
            if (old != null) {
                refund(old, runtime);
            }
            QTBillDeal deal = new QTBillDeal();
            deal.setId(old != null ? old.getId() : ID.genLongId());
            deal.setBillId(bill.getId());
            deal.setBillNumber(bill.getBillNo());
            deal.setParentBillId(bill.getParentId());
            deal.setAttFileBoId(bill.getAttFileBoId());
            deal.setApplyTime(bill.getApplyTime());
            List<BillApplyEntry> entries = bill.getEntryEntities() == null ? new ArrayList<>() : bill.getEntryEntities();
            for (BillApplyEntry entry : entries) {
                QTBillEntryDeal entryDeal = new QTBillEntryDeal();
                entryDeal.setBillEntryId(entry.getEntryId());
                entryDeal.setDeductRuleId(entry.getDeductionRuleId());
                entryDeal.setStartDate(entry.getStartDate());
                entryDeal.setEndDate(entry.getEndDate());
                deal.getEntryDealList().add(entryDeal);
                if (entry.isNonQuota()) {
                    continue;
                }
                BigDecimal amount = applyAmount(entry);
                if (amount.signum() < 0) {
                    return new MBApplyRes(bill.getId(), ENTRY_APPLY_NEGATIVE);
                }
                BigDecimal rest = deduct(runtime, entry, amount, entryDeal);
                if (rest.signum() > 0) {
                    MBApplyRes res = new MBApplyRes(bill.getId(), UN_COVER);
                    res.getErrEntryRetData().put("unCoverDate", entry.getStartDate());
                    res.getErrEntryRetData().put("unCoverValue", rest);
                    res.getErrEntryRetData().put("billEntryId", entry.getEntryId());
                    return res;
                }
            }
            runtime.putBillDeal(deal);
        }
        return null;
    }

    /** Days when the entry states days, hours otherwise. */
    private static BigDecimal applyAmount(BillApplyEntry entry) {
        BigDecimal day = entry.getVaTimeDay();
        if (day != null && day.signum() != 0) {
            return day;
        }
        return entry.getVaTimeHour() == null ? BigDecimal.ZERO : entry.getVaTimeHour();
    }

    /**
     * Draws the amount from the effective lines usable on the entry's start date: rule order first,
     * then the line expiring first; usable value before overdraft. Returns what no line covered.
     */
    private static BigDecimal deduct(QTRuntime runtime, BillApplyEntry entry, BigDecimal amount, QTBillEntryDeal entryDeal) {
        Date day = entry.getStartDate();
        QTDeductRule rule = runtime.getDeductRuleMap().get(entry.getDeductionRuleId());
        List<Long> order = new ArrayList<>();
        if (rule != null) {
            for (QTType type : rule.getDeductOrder()) {
                order.add(type.getId());
            }
        }
        List<QTLineDetail> candidates = new ArrayList<>();
        for (QTLineDetail line : runtime.getPoolLines()) {
            if ("0".equals(line.getBusstatus()) && covers(line, day) && (order.isEmpty() || order.contains(line.getQtTypeId()))) {
                candidates.add(line);
            }
        }
        candidates.sort(Comparator.<QTLineDetail>comparingInt(line -> order.indexOf(line.getQtTypeId()))
                .thenComparing(QTLineDetail::getUseEndDate, Comparator.nullsLast(Comparator.naturalOrder()))
                .thenComparing(QTLineDetail::getUseStartDate, Comparator.nullsLast(Comparator.naturalOrder())));
        BigDecimal rest = amount;
        for (QTLineDetail line : candidates) {
            if (rest.signum() <= 0) {
                break;
            }
            BigDecimal take = rest.min(nz(line.getUsableValue()).max(BigDecimal.ZERO));
            if (take.signum() > 0) {
                line.setUsableValue(nz(line.getUsableValue()).subtract(take));
                line.setUsedValue(nz(line.getUsedValue()).add(take));
                addDetail(runtime, entryDeal, line, day, take);
                rest = rest.subtract(take);
            }
        }
        for (QTLineDetail line : candidates) {
            if (rest.signum() <= 0) {
                break;
            }
            BigDecimal room = nz(line.getCanBeOdValue()).subtract(nz(line.getUseOdValue()));
            BigDecimal take = rest.min(room.max(BigDecimal.ZERO));
            if (take.signum() > 0) {
                line.setUseOdValue(nz(line.getUseOdValue()).add(take));
                line.setUsedValue(nz(line.getUsedValue()).add(take));
                addDetail(runtime, entryDeal, line, day, take);
                rest = rest.subtract(take);
            }
        }
        return rest;
    }

    private static void addDetail(QTRuntime runtime, QTBillEntryDeal entryDeal, QTLineDetail line, Date day, BigDecimal take) {
        QTBillEntryDealDetail detail = new QTBillEntryDealDetail();
        detail.setQtSummaryDetailId(line.getBid());
        detail.setUseDate(day);
        detail.setValue(take);
        entryDeal.getDetailList().add(detail);
        runtime.markDirty(line.getBid());
    }

    private static boolean covers(QTLineDetail line, Date day) {
        return day != null && (line.getUseStartDate() == null || !line.getUseStartDate().after(day))
                && (line.getUseEndDate() == null || !line.getUseEndDate().before(day));
    }

    /** Puts back on the pooled lines what the deal's details took: overdraft first, then usable value. */
    static void refund(QTBillDeal deal, QTRuntime runtime) {
        for (QTBillEntryDeal entryDeal : deal.getEntryDealList()) {
            refundDetails(entryDeal.getDetailList(), runtime);
        }
    }

    static void refundDetails(Collection<QTBillEntryDealDetail> details, QTRuntime runtime) {
        for (QTBillEntryDealDetail detail : details) {
            QTLineDetail line = runtime.getPoolLine(detail.getQtSummaryDetailId());
            if (line == null) {
                continue;
            }
            BigDecimal value = nz(detail.getValue());
            BigDecimal fromOd = value.min(nz(line.getUseOdValue()).max(BigDecimal.ZERO));
            line.setUseOdValue(nz(line.getUseOdValue()).subtract(fromOd));
            line.setUsableValue(nz(line.getUsableValue()).add(value.subtract(fromOd)));
            line.setUsedValue(nz(line.getUsedValue()).subtract(value));
            runtime.markDirty(line.getBid());
        }
    }

    static BigDecimal nz(BigDecimal v) {
        return v == null ? BigDecimal.ZERO : v;
    }
}
