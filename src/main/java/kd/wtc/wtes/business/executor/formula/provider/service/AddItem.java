/*
 * Mutable holder for three decimal amounts, an accumulation dimension and four dates. The
 * constructor sets only the three amounts. The dimension and the dates stay null until their
 * setters are called. No setter checks or copies its value, so a caller that keeps a passed Date
 * and changes it later changes what this object returns.
 */
package kd.wtc.wtes.business.executor.formula.provider.service;

import java.math.BigDecimal;
import java.util.Date;

public class AddItem {
    /**
     * The constructor takes all three amounts as given, and nothing here rejects null.
     */
    private BigDecimal dailyAddItem;
    private BigDecimal dailyItem;
    private BigDecimal periodAddItem;
    /**
     * The dimension and the two date pairs have no constructor argument and can only be filled
     * through their setters.
     */
    private String accmtDimension;
    private Date accmtStartDate;
    private Date accmtEndDate;
    private Date accmtActStartDate;
    private Date accmtActEndDate;

    public AddItem(BigDecimal dailyAddItem, BigDecimal dailyItem, BigDecimal periodAddItem) {
        this.dailyAddItem = dailyAddItem;
        this.dailyItem = dailyItem;
        this.periodAddItem = periodAddItem;
    }

    public BigDecimal getDailyAddItem() {
        return dailyAddItem;
    }

    public void setDailyAddItem(BigDecimal dailyAddItem) {
        this.dailyAddItem = dailyAddItem;
    }

    public BigDecimal getDailyItem() {
        return dailyItem;
    }

    public void setDailyItem(BigDecimal dailyItem) {
        this.dailyItem = dailyItem;
    }

    public BigDecimal getPeriodAddItem() {
        return periodAddItem;
    }

    public void setPeriodAddItem(BigDecimal periodAddItem) {
        this.periodAddItem = periodAddItem;
    }

    public String getAccmtDimension() {
        return accmtDimension;
    }

    public void setAccmtDimension(String accmtDimension) {
        this.accmtDimension = accmtDimension;
    }

    public Date getAccmtStartDate() {
        return accmtStartDate;
    }

    public void setAccmtStartDate(Date accmtStartDate) {
        this.accmtStartDate = accmtStartDate;
    }

    public Date getAccmtEndDate() {
        return accmtEndDate;
    }

    public void setAccmtEndDate(Date accmtEndDate) {
        this.accmtEndDate = accmtEndDate;
    }

    public Date getAccmtActStartDate() {
        return accmtActStartDate;
    }

    public void setAccmtActStartDate(Date accmtActStartDate) {
        this.accmtActStartDate = accmtActStartDate;
    }

    public Date getAccmtActEndDate() {
        return accmtActEndDate;
    }

    public void setAccmtActEndDate(Date accmtActEndDate) {
        this.accmtActEndDate = accmtActEndDate;
    }
}
