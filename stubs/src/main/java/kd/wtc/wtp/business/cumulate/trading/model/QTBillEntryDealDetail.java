/* Stand-in for the wtp module (kd.wtc.wtp): how much of one bill entry was taken from one quota line detail. */
package kd.wtc.wtp.business.cumulate.trading.model;

import java.math.BigDecimal;
import java.util.Date;

public class QTBillEntryDealDetail {
    private long qtSummaryDetailId;
    private Date useDate;
    private BigDecimal value = BigDecimal.ZERO;

    public long getQtSummaryDetailId() {
        return qtSummaryDetailId;
    }

    public void setQtSummaryDetailId(long qtSummaryDetailId) {
        this.qtSummaryDetailId = qtSummaryDetailId;
    }

    public Date getUseDate() {
        return useDate;
    }

    public void setUseDate(Date useDate) {
        this.useDate = useDate;
    }

    public BigDecimal getValue() {
        return value;
    }

    public void setValue(BigDecimal value) {
        this.value = value;
    }
}
