/* Stand-in for the extension SDK (kd.sdk.wtc): quota detail seen by the carry-down hook, with invalid, settlement and carried values. */
package kd.sdk.wtc.wtes.business.qte.executor;

import java.math.BigDecimal;
import java.util.Date;

public class QuotaDetailCarryDwon extends QuotaDetail {
    private static final long serialVersionUID = 1L;

    public QuotaDetailCarryDwon(Long id, Long attFileVid, Long orgId, Long qtTypeId, Long pCycleId, Integer periodNum,
            String source, BigDecimal genValue, Date genStartDate, Date genEndDate, Date useStartDate, Date useEndDate,
            BigDecimal ownValue, BigDecimal ownOdValue, BigDecimal usableValue, BigDecimal canBeOdValue, Date changeDate,
            BigDecimal invalidValue, BigDecimal settlementValue, Date vestDay) {
        super(id, attFileVid, orgId, qtTypeId, pCycleId, periodNum, source, genValue, genStartDate, genEndDate,
                useStartDate, useEndDate, ownValue, ownOdValue, usableValue, canBeOdValue, changeDate);
        initCarry(invalidValue, settlementValue, vestDay);
    }

    /**
     * Sets the carried value; the type also records it as depart or business-area carry (null type: neither).
     * The flag is the detail's modified state.
     */
    public void setCarryValue(BigDecimal carryValue, CarryDwonType carryDwonType, Boolean modify) {
        carry(carryValue, carryDwonType, Boolean.TRUE.equals(modify));
    }
}
