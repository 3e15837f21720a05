/* Stand-in for the wtbs base module: JSON image of a quota accounting run: phases, steps and buckets. */
package kd.wtc.wtbs.common.model.jsondto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class QuotaAccountPlanJsonDto implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<QuotaPhaseJsonDto> phaseList = new ArrayList<>();

    public QuotaAccountPlanJsonDto() {
    }

    public List<QuotaPhaseJsonDto> getPhaseList() {
        return phaseList;
    }

    public void setPhaseList(List<QuotaPhaseJsonDto> phaseList) {
        this.phaseList = phaseList;
    }

}
