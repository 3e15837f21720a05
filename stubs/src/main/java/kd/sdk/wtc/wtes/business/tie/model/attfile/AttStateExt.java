/* Stand-in for the extension SDK (kd.sdk.wtc): read-only view of an attendance file's state (accounted/locked/stored dates, abnormal range). */
package kd.sdk.wtc.wtes.business.tie.model.attfile;

import java.util.Date;

public interface AttStateExt {
    Long getId();

    Long getFileBoId();

    Date getAccountTo();

    Date getLockTo();

    Date getStorageTo();

    Date getAllowReAccountTime();

    Date getFrozenStartDate();

    Date getFrozenEnDate();

    Boolean isExState();

    Date getExcStartDate();

    Date getExcEndDate();
}
