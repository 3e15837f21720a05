/* Stand-in for the extension SDK (kd.sdk.wtc): the quota calculation request as seen by extension code. */
package kd.sdk.wtc.wtes.business.qte;

import java.time.LocalDate;
import java.util.List;

public interface QteRequest {
    long getTaskId();

    long getSubTaskId();

    List<Long> getEmployeeBoIds();

    LocalDate getStartDate();

    LocalDate getEndDate();

    String getVersion();
}
