/*
 * Attendance status relations of a run (init key ATT_STATUS_RELATION): by card exception type
 * code, the attendance status it gives.
 */
package kd.wtc.wtes.business.model.rlra;

import java.util.Map;

public class AttStatusConfigData {

    private final Map<String, Long> exceptionTypeStatusMap;

    public AttStatusConfigData(Map<String, Long> exceptionTypeStatusMap) {
        this.exceptionTypeStatusMap = exceptionTypeStatusMap;
    }

    public Long getAttStatus(String cardExceptionType) {
        return exceptionTypeStatusMap.get(cardExceptionType);
    }
}
