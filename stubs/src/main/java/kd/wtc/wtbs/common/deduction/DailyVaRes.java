/* Stand-in for the wtbs base module: one leave bill entry's result for a day (row of wtte_dailyvares). */
package kd.wtc.wtbs.common.deduction;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

public class DailyVaRes implements Serializable {

    private static final long serialVersionUID = 1L;

    private long attFileBoId;
    private long attFileVId;
    private long billId;
    private long parentId;
    private String billNo;
    private long billEntryId;
    private Date ownDate;
    private Date startDate;
    private Date endDate;
    private long deductionRuleId;
    private boolean disposable;
    private boolean nonQuota;
    private BigDecimal vaTimeDay = BigDecimal.ZERO;
    private BigDecimal vaTimeHour = BigDecimal.ZERO;

    public DailyVaRes() {
    }

    public long getAttFileBoId() {
        return attFileBoId;
    }

    public DailyVaRes setAttFileBoId(long attFileBoId) {
        this.attFileBoId = attFileBoId;
        return this;
    }

    public long getAttFileVId() {
        return attFileVId;
    }

    public DailyVaRes setAttFileVId(long attFileVId) {
        this.attFileVId = attFileVId;
        return this;
    }

    public long getBillId() {
        return billId;
    }

    public DailyVaRes setBillId(long billId) {
        this.billId = billId;
        return this;
    }

    public long getParentId() {
        return parentId;
    }

    public DailyVaRes setParentId(long parentId) {
        this.parentId = parentId;
        return this;
    }

    public String getBillNo() {
        return billNo;
    }

    public DailyVaRes setBillNo(String billNo) {
        this.billNo = billNo;
        return this;
    }

    public long getBillEntryId() {
        return billEntryId;
    }

    public DailyVaRes setBillEntryId(long billEntryId) {
        this.billEntryId = billEntryId;
        return this;
    }

    public Date getOwnDate() {
        return ownDate;
    }

    public DailyVaRes setOwnDate(Date ownDate) {
        this.ownDate = ownDate;
        return this;
    }

    public Date getStartDate() {
        return startDate;
    }

    public DailyVaRes setStartDate(Date startDate) {
        this.startDate = startDate;
        return this;
    }

    public Date getEndDate() {
        return endDate;
    }

    public DailyVaRes setEndDate(Date endDate) {
        this.endDate = endDate;
        return this;
    }

    public long getDeductionRuleId() {
        return deductionRuleId;
    }

    public DailyVaRes setDeductionRuleId(long deductionRuleId) {
        this.deductionRuleId = deductionRuleId;
        return this;
    }

    public boolean isDisposable() {
        return disposable;
    }

    public DailyVaRes setDisposable(boolean disposable) {
        this.disposable = disposable;
        return this;
    }

    public boolean isNonQuota() {
        return nonQuota;
    }

    public DailyVaRes setNonQuota(boolean nonQuota) {
        this.nonQuota = nonQuota;
        return this;
    }

    public BigDecimal getVaTimeDay() {
        return vaTimeDay;
    }

    public DailyVaRes setVaTimeDay(BigDecimal vaTimeDay) {
        this.vaTimeDay = vaTimeDay;
        return this;
    }

    public BigDecimal getVaTimeHour() {
        return vaTimeHour;
    }

    public DailyVaRes setVaTimeHour(BigDecimal vaTimeHour) {
        this.vaTimeHour = vaTimeHour;
        return this;
    }

}
