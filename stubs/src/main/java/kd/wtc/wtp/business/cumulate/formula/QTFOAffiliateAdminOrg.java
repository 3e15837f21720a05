/* Stand-in for the wtp module (kd.wtc.wtp): an affiliate admin org a quota formula sees: its number and validity. */
package kd.wtc.wtp.business.cumulate.formula;

import java.time.LocalDate;

public class QTFOAffiliateAdminOrg {
    private String number;
    private LocalDate startDate;
    private LocalDate endDate;

    public LocalDate getEndDate() {
        return endDate;
    }

    public QTFOAffiliateAdminOrg(String number, LocalDate startDate, LocalDate endDate) {
        this.number = number;
        this.startDate = startDate;
        this.endDate = endDate;
    }
}
