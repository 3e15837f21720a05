/* Stand-in for the HR SDK (kd.sdk.hr): response of a service-year query (success flag, message, results). */
package kd.sdk.hr.hrpi.common.entity;

import java.io.Serializable;
import java.util.List;

public class PeriodDateServiceYearCalcResult implements Serializable {
    private static final long serialVersionUID = 1L;
    private Boolean success;
    private String message;
    private List<CalcPeriodServiceYearResult> calcPeriodServiceYearResultList;

    public Boolean getSuccess() {
        return success;
    }

    public void setSuccess(Boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public List<CalcPeriodServiceYearResult> getCalcPeriodServiceYearResultList() {
        return calcPeriodServiceYearResultList;
    }

    public void setCalcPeriodServiceYearResultList(List<CalcPeriodServiceYearResult> list) {
        this.calcPeriodServiceYearResultList = list;
    }
}
