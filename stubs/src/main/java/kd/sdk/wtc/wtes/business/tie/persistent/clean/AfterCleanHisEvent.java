/* Stand-in for the extension SDK (kd.sdk.wtc): event after old results were cleaned; maps each attendance file to its real calculation range. */
package kd.sdk.wtc.wtes.business.tie.persistent.clean;

import java.time.LocalDate;
import java.util.Map;

import kd.bos.dataentity.Tuple;

public class AfterCleanHisEvent {
    private final Map<Long, Tuple<LocalDate, LocalDate>> realCalScopeMap;

    public AfterCleanHisEvent(Map<Long, Tuple<LocalDate, LocalDate>> realCalScopeMap) {
        this.realCalScopeMap = realCalScopeMap;
    }

    /** Attendance file business id to (start, end) of the range actually calculated. */
    public Map<Long, Tuple<LocalDate, LocalDate>> getRealCalScopeMap() {
        return realCalScopeMap;
    }
}
