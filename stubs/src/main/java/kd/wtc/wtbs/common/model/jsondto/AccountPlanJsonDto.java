/* Stand-in for the wtbs base module: JSON image of an accounting plan run: phases, steps and the buckets each step produced. */
package kd.wtc.wtbs.common.model.jsondto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AccountPlanJsonDto implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<PhaseJsonDto> phaseList = new ArrayList<>();

    public AccountPlanJsonDto() {
    }

    public List<PhaseJsonDto> getPhaseList() {
        return phaseList;
    }

    public void setPhaseList(List<PhaseJsonDto> phaseList) {
        this.phaseList = phaseList;
    }

}
