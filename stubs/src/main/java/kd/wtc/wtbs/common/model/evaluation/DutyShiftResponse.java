/* Stand-in for the wtbs base module: roster entries keyed by attendance-file bo id. */
package kd.wtc.wtbs.common.model.evaluation;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DutyShiftResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    private Map<Long, List<DutyShift>> dutyShiftMap = new HashMap<>();

    public DutyShiftResponse() {
    }

    public Map<Long, List<DutyShift>> getDutyShiftMap() {
        return dutyShiftMap;
    }

    public void setDutyShiftMap(Map<Long, List<DutyShift>> dutyShiftMap) {
        this.dutyShiftMap = dutyShiftMap;
    }

}
