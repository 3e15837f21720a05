/* Stand-in for the extension SDK (kd.sdk.wtc): read-only view of an employee's enterprise (labour) relation version. */
package kd.sdk.wtc.wtes.business.tie.model.attenperson;

import java.util.Date;

public interface EmpEntRelExt {
    String getOldEmpNumber();

    Date getStartDate();

    Long getLaborRelStatus();

    Date getEndDate();

    Long getLaborRelType();

    Date getEntryDate();

    Long getCandidate();

    String getIsHired();

    Long getEnterprise();

    Long getEmployee();
}
