/* Stand-in for the extension SDK (kd.sdk.wtc): read-only view of an employee's position/organisation relation version. */
package kd.sdk.wtc.wtes.business.tie.model.attenperson;

import java.util.Date;

public interface EmpPosOrgRelExt {
    String getIsPrimary();

    Date getStartDate();

    Long getPosStatus();

    Long getPosType();

    Long getWorkplace();

    Date getEndDate();

    Integer getOrgRelSeq();

    Integer getTimeSeq();

    Long getCompany();

    Long getAdminOrg();

    Long getPosition();

    Long getJob();

    Long getContractWorkPlace();
}
