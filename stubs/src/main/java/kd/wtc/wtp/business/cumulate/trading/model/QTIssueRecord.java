/* Stand-in for the wtp module (kd.wtc.wtp): an instalment issue record of one quota line detail. */
package kd.wtc.wtp.business.cumulate.trading.model;

import java.math.BigDecimal;
import java.util.List;

public class QTIssueRecord {
    private Long id;
    private Long qtDetailId;
    private String installmentIssue;
    private String installmentIssueDate;
    private BigDecimal ownValue;
    private String busStatus;
    private List<InstallmentPeriod> installmentPeriods;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getQtDetailId() {
        return qtDetailId;
    }

    public void setQtDetailId(Long qtDetailId) {
        this.qtDetailId = qtDetailId;
    }

    public String getInstallmentIssue() {
        return installmentIssue;
    }

    public void setInstallmentIssue(String installmentIssue) {
        this.installmentIssue = installmentIssue;
    }

    public String getInstallmentIssueDate() {
        return installmentIssueDate;
    }

    public void setInstallmentIssueDate(String installmentIssueDate) {
        this.installmentIssueDate = installmentIssueDate;
    }

    public BigDecimal getOwnValue() {
        return ownValue;
    }

    public void setOwnValue(BigDecimal ownValue) {
        this.ownValue = ownValue;
    }

    public String getBusStatus() {
        return busStatus;
    }

    public void setBusStatus(String busStatus) {
        this.busStatus = busStatus;
    }

    public List<InstallmentPeriod> getInstallmentPeriods() {
        return installmentPeriods;
    }

    public void setInstallmentPeriods(List<InstallmentPeriod> installmentPeriods) {
        this.installmentPeriods = installmentPeriods;
    }
}
