/* Stand-in for the wtbs base module: the breast-feeding leave settings stored as JSON on a leave bill entry. */
package kd.wtc.wtbs.wtabm.common.entity;

import java.io.Serializable;
import java.math.BigDecimal;

public class VaLactationTimeStorage implements Serializable {

    private static final long serialVersionUID = 1L;

    private BigDecimal offTimePerDay;

    public VaLactationTimeStorage() {
    }

    public BigDecimal getOffTimePerDay() {
        return offTimePerDay;
    }

    public void setOffTimePerDay(BigDecimal offTimePerDay) {
        this.offTimePerDay = offTimePerDay;
    }

}
