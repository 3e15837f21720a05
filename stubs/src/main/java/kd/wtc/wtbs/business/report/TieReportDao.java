/* Stand-in for the wtbs base module: keeps the calculation engine's run report. */
package kd.wtc.wtbs.business.report;

import kd.wtc.wtbs.business.task.trace.TaskDesc;

public interface TieReportDao {

    void saveReport(TaskDesc taskDesc, String report);
}
