/* Stand-in for the extension SDK (kd.sdk.wtc): read-only view of a leave calculation rule. */
package kd.sdk.wtc.wtes.business.tie.model.va;

import java.time.LocalDate;

public interface VaCalculateRuleExt {
    long getVaTypeId();

    String getCondition();

    String getLimitJson();

    long getOriginId();

    long getRoundRuleId();

    long getRoundAttId();

    long getResultId();

    long getDeductionRuleId();

    boolean isQuota();

    long getTimeByShiftItemId();

    VaBaseSetPackageExt getVaBaseSetPackage(LocalDate chainDate);
}
