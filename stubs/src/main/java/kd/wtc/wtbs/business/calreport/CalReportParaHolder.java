/* Stand-in for the wtbs base module: carries the calculation-report switches of one run (save steps, traced persons). */
package kd.wtc.wtbs.business.calreport;

import java.util.HashSet;
import java.util.Set;

public class CalReportParaHolder {
    private boolean saveStep;
    private final Set<Long> reportPersonIds = new HashSet<>(4);

    public boolean isSaveStep() { return saveStep; }
    public void setSaveStep(boolean saveStep) { this.saveStep = saveStep; }
    public Set<Long> getReportPersonIds() { return reportPersonIds; }

    public boolean isReported(long personId) {
        return saveStep && (reportPersonIds.isEmpty() || reportPersonIds.contains(personId));
    }
}
