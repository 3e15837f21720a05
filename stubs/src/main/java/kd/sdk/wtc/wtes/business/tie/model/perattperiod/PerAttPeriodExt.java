/* Stand-in for the extension SDK (kd.sdk.wtc): read-only view of one person attendance period. */
package kd.sdk.wtc.wtes.business.tie.model.perattperiod;

import java.util.Date;

public interface PerAttPeriodExt {
    String getId();

    Long getPersonId();

    Date getPerAttBeginDate();

    Date getPerAttEndDate();

    Long getMhsa();

    Long getAttPeriodId();

    Long getAttFileId();

    Long getAttFileBoId();

    Date getAttPeriodStartDate();

    Date getAttPeriodEndDate();

    Long getPeriodId();

    boolean isLastStorage();

    boolean isFirstNotStorage();

    String getNumber();

    Long getPrimaryId();

    String getAscriptionYearMonth();

    String getPerAttPeriodName();

    String getPeriodName();
}
