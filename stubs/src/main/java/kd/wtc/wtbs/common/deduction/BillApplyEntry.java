/* Stand-in for the wtbs base module: one entry of a leave bill with its per-day split. */
package kd.wtc.wtbs.common.deduction;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BillApplyEntry implements Serializable {

    private static final long serialVersionUID = 1L;

    private long entryId;
    private Date startDate;
    private Date endDate;
    private long deductionRuleId;
    private boolean disposable;
    private boolean nonQuota;
    private BigDecimal vaTimeDay = BigDecimal.ZERO;
    private BigDecimal vaTimeHour = BigDecimal.ZERO;
    private List<BillEntryDateSplit> splitList = new ArrayList<>();

    public BillApplyEntry() {
    }

    public long getEntryId() {
        return entryId;
    }

    public BillApplyEntry setEntryId(long entryId) {
        this.entryId = entryId;
        return this;
    }

    public Date getStartDate() {
        return startDate;
    }

    public BillApplyEntry setStartDate(Date startDate) {
        this.startDate = startDate;
        return this;
    }

    public Date getEndDate() {
        return endDate;
    }

    public BillApplyEntry setEndDate(Date endDate) {
        this.endDate = endDate;
        return this;
    }

    public long getDeductionRuleId() {
        return deductionRuleId;
    }

    public BillApplyEntry setDeductionRuleId(long deductionRuleId) {
        this.deductionRuleId = deductionRuleId;
        return this;
    }

    public boolean isDisposable() {
        return disposable;
    }

    public BillApplyEntry setDisposable(boolean disposable) {
        this.disposable = disposable;
        return this;
    }

    public boolean isNonQuota() {
        return nonQuota;
    }

    public BillApplyEntry setNonQuota(boolean nonQuota) {
        this.nonQuota = nonQuota;
        return this;
    }

    public BigDecimal getVaTimeDay() {
        return vaTimeDay;
    }

    public BillApplyEntry setVaTimeDay(BigDecimal vaTimeDay) {
        this.vaTimeDay = vaTimeDay;
        return this;
    }

    public BigDecimal getVaTimeHour() {
        return vaTimeHour;
    }

    public BillApplyEntry setVaTimeHour(BigDecimal vaTimeHour) {
        this.vaTimeHour = vaTimeHour;
        return this;
    }

    public BillApplyEntry setSplitList(List<BillEntryDateSplit> splitList) {
        this.splitList = splitList;
        return this;
    }

}
