/* Stand-in for the extension SDK (kd.sdk.wtc): read-only view of an employee's probation period. */
package kd.sdk.wtc.wtes.business.tie.model.attenperson;

import java.util.Date;

public interface TrialPeriodExt {
    Long getAssignment();

    Date getPreEndDate();

    Date getRealEnDDate();

    Date getTrialStartDate();

    Long getTrialStatus();

    Long getEmployee();
}
