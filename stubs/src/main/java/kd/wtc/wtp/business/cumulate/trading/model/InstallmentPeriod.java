/* Stand-in for the wtp module (kd.wtc.wtp): one instalment of an issue record: its date and quota. */
package kd.wtc.wtp.business.cumulate.trading.model;

import java.math.BigDecimal;
import java.util.Date;

public class InstallmentPeriod {
    private Date issueDate;
    private BigDecimal issueQuota;

    public Date getIssueDate() {
        return issueDate;
    }

    public void setIssueDate(Date issueDate) {
        this.issueDate = issueDate;
    }

    public BigDecimal getIssueQuota() {
        return issueQuota;
    }

    public void setIssueQuota(BigDecimal issueQuota) {
        this.issueQuota = issueQuota;
    }
}
