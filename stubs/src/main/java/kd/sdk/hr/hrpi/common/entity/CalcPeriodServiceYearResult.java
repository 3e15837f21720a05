/* Stand-in for the HR SDK (kd.sdk.hr): service-year result of one employee/assignment over a period. */
package kd.sdk.hr.hrpi.common.entity;

import java.io.Serializable;
import java.util.List;

public class CalcPeriodServiceYearResult implements Serializable {
    private static final long serialVersionUID = 1L;
    private Long paramId;
    private List<CalcPeriodServiceYearResultDetail> calcPeriodServiceYearResultDetailList;

    public Long getParamId() {
        return paramId;
    }

    public void setParamId(Long paramId) {
        this.paramId = paramId;
    }

    public List<CalcPeriodServiceYearResultDetail> getCalcPeriodServiceYearResultDetailList() {
        return calcPeriodServiceYearResultDetailList;
    }

    public void setCalcPeriodServiceYearResultDetailList(List<CalcPeriodServiceYearResultDetail> list) {
        this.calcPeriodServiceYearResultDetailList = list;
    }
}
