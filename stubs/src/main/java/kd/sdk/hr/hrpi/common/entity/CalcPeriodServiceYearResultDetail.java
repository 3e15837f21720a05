/* Stand-in for the HR SDK (kd.sdk.hr): service years reached on one calculation date. */
package kd.sdk.hr.hrpi.common.entity;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

import kd.sdk.hr.hrpi.common.enums.CalcServiceYearResponseCode;

public class CalcPeriodServiceYearResultDetail implements Serializable {
    private static final long serialVersionUID = 1L;
    private Date calcDate;
    private BigDecimal year;
    private Boolean point;
    private CalcServiceYearResponseCode calcServiceYearResponseCode;

    public Date getCalcDate() {
        return calcDate;
    }

    public void setCalcDate(Date calcDate) {
        this.calcDate = calcDate;
    }

    public BigDecimal getYear() {
        return year;
    }

    public void setYear(BigDecimal year) {
        this.year = year;
    }

    public Boolean getPoint() {
        return point;
    }

    public void setPoint(Boolean point) {
        this.point = point;
    }

    public CalcServiceYearResponseCode getCalcServiceYearResponseCode() {
        return calcServiceYearResponseCode;
    }

    public void setCalcServiceYearResponseCode(CalcServiceYearResponseCode code) {
        this.calcServiceYearResponseCode = code;
    }
}
