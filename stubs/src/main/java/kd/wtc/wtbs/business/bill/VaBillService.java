/* Stand-in for the wtbs base module: leave bills as BillApply models and their covered date range. */
package kd.wtc.wtbs.business.bill;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.common.deduction.BillApply;
import kd.wtc.wtbs.common.deduction.BillApplyEntry;
import kd.wtc.wtbs.common.model.DateRange;

public class VaBillService {
    private static final VaBillService INSTANCE = new VaBillService();

    public static VaBillService getInstance() {
        return INSTANCE;
    }

    /** From the earliest entry start to the latest entry end of the bill (nulls when it has no entries). */
    public DateRange getDateRange(BillApply bill) {
        Date begin = null;
        Date end = null;
        if (bill.getEntryEntities() != null) {
            for (BillApplyEntry entry : bill.getEntryEntities()) {
                if (entry.getStartDate() != null && (begin == null || entry.getStartDate().before(begin))) {
                    begin = entry.getStartDate();
                }
                if (entry.getEndDate() != null && (end == null || entry.getEndDate().after(end))) {
                    end = entry.getEndDate();
                }
            }
        }
        return new DateRange(begin, end);
    }

    /** Builds the BillApply of a leave-bill row (header: id, parentid, billno, employee, attfile, attfilebasef7, org, applytime; entries in entryentity). */
    public BillApply generateBillApply(DynamicObject bill) {
        BillApply apply = new BillApply();
        apply.setId(bill.getLong("id"));
        apply.setParentId(WTCDynamicObjectUtils.getBaseDataId(bill, "parentid"));
        apply.setBillNo(WTCDynamicObjectUtils.getString(bill, "billno"));
        apply.setEmployeeBoId(WTCDynamicObjectUtils.getBaseDataId(bill, "employee"));
        apply.setAttFileBoId(WTCDynamicObjectUtils.getBaseDataId(bill, "attfile"));
        apply.setAttFileVId(WTCDynamicObjectUtils.getBaseDataId(bill, "attfilebasef7"));
        apply.setOrgId(WTCDynamicObjectUtils.getBaseDataId(bill, "org"));
        apply.setApplyTime(WTCDynamicObjectUtils.getDate(bill, "applytime"));
        boolean disposable = WTCDynamicObjectUtils.getBool(bill, "isdisposable");
        List<BillApplyEntry> entries = new ArrayList<>(4);
        DynamicObjectCollection rows = bill.containsProperty("entryentity") ? bill.getDynamicObjectCollection("entryentity") : null;
        if (rows != null) {
            for (DynamicObject row : rows) {
                BillApplyEntry entry = new BillApplyEntry();
                entry.setEntryId(row.getLong("id"));
                entry.setStartDate(WTCDynamicObjectUtils.getDate(row, "entrystartdate"));
                entry.setEndDate(WTCDynamicObjectUtils.getDate(row, "entryenddate"));
                entry.setDeductionRuleId(WTCDynamicObjectUtils.getBaseDataId(row, "deductionrule"));
                entry.setDisposable(disposable);
                entry.setNonQuota(WTCDynamicObjectUtils.getBool(row, "isnonquota"));
                entry.setVaTimeDay(decimal(row, "entryvatimeday"));
                entry.setVaTimeHour(decimal(row, "entryvatimehour"));
                entries.add(entry);
            }
        }
        apply.setEntryEntities(entries);
        return apply;
    }

    private static BigDecimal decimal(DynamicObject row, String field) {
        Object value = WTCDynamicObjectUtils.get(row, field);
        return value == null ? BigDecimal.ZERO : new BigDecimal(value.toString());
    }
}
