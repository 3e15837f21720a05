/* Stand-in for the extension SDK (kd.sdk.wtc): read-only view of an employee's job relation version. */
package kd.sdk.wtc.wtes.business.tie.model.attenperson;

import java.util.Date;

public interface EmpJobRelExt {
    Long getJob();

    Long getJobLevel();

    Long getJobGrade();

    Long getJobHr();

    Date getStartDate();

    Date getEndDate();

    Long getCompany();

    Long getAdminOrg();

    Long getPosition();

    Long getJobLength();

    Long getHrBu();

    Long getJobClass();

    Long getJobFamily();

    Long getJobSeq();
}
