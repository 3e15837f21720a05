/* Stand-in for the extension SDK (kd.sdk.wtc): read-only view of an attendance file version. */
package kd.sdk.wtc.wtes.business.tie.model.attfile;

import java.time.LocalDate;
import java.util.List;
import java.util.Map;

public interface AttFileExt {
    long getAttPersonId();

    LocalDate getStartDate();

    LocalDate getEndDate();

    String getDependency();

    boolean isManaged();

    Long getAttTagId();

    Long getDependencyId();

    Long getOrgId();

    Long getAdminOrgId();

    Long getCompanyId();

    Long getEmpPosOrgRelId();

    Long getJobId();

    Long getPositionId();

    Long getAffiliateAdminOrgBid();

    List<Map<String, Object>> getAffiliateAdminOrgVid();

    Long getEmpGroup();

    Long getWorkplace();

    String getAttMode(LocalDate inDate);

    String getAttCard(LocalDate inDate);

    TimeZoneExt getTimeZone(LocalDate inDate);

    Long getPersonGroup();

    Long getHrWorkPlace();

    String getEmpNumber();
}
