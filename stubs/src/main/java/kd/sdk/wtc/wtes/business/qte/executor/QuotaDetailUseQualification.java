/* Stand-in for the extension SDK (kd.sdk.wtc): quota detail seen by the use-qualification hook. */
package kd.sdk.wtc.wtes.business.qte.executor;

import java.math.BigDecimal;
import java.util.Date;

public class QuotaDetailUseQualification extends QuotaDetail {
    private static final long serialVersionUID = 1L;

    public QuotaDetailUseQualification(Long id, Long attFileVid, Long orgId, Long qtTypeId, Long pCycleId, Integer periodNum, String source,
            BigDecimal genValue, Date genStartDate, Date genEndDate, Date useStartDate, Date useEndDate,
            BigDecimal ownValue, BigDecimal ownOdValue, BigDecimal usableValue, BigDecimal canBeOdValue, Date changeDate) {
        super(id, attFileVid, orgId, qtTypeId, pCycleId, periodNum, source, genValue, genStartDate, genEndDate,
                useStartDate, useEndDate, ownValue, ownOdValue, usableValue, canBeOdValue, changeDate);
    }
}
