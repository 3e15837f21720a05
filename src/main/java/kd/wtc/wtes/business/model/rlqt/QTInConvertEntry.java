/*
 * One band of a proportional entry conversion: joining days from startDate to endDate (day numbers
 * kept as text) keep proportion percent of the quota.
 */
package kd.wtc.wtes.business.model.rlqt;

import java.io.Serializable;
import java.math.BigDecimal;

public class QTInConvertEntry implements Serializable {

    private static final long serialVersionUID = 1L;

    private String startDate;

    private String endDate;

    private BigDecimal proportion;

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public BigDecimal getProportion() {
        return proportion;
    }

    public void setProportion(BigDecimal proportion) {
        this.proportion = proportion;
    }
}
