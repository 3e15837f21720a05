/* Stand-in for the extension SDK (kd.sdk.wtc): quota detail seen by the deduct (usable) hook; its ext attributes become detail labels. */
package kd.sdk.wtc.wtes.business.qte.executor;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Map;

public class QuotaDetailUseable extends QuotaDetail {
    private static final long serialVersionUID = 1L;
    private Map<String, String> extAttributes;

    public QuotaDetailUseable(Long id, Long attFileVid, Long orgId, Long qtTypeId, Long pCycleId, Integer periodNum, String source,
            BigDecimal genValue, Date genStartDate, Date genEndDate, Date useStartDate, Date useEndDate,
            BigDecimal ownValue, BigDecimal ownOdValue, BigDecimal usableValue, BigDecimal canBeOdValue, Date changeDate) {
        super(id, attFileVid, orgId, qtTypeId, pCycleId, periodNum, source, genValue, genStartDate, genEndDate,
                useStartDate, useEndDate, ownValue, ownOdValue, usableValue, canBeOdValue, changeDate);
    }

    /** Label name to label value; null until a plugin sets labels. */
    public Map<String, String> getExtAttributes() {
        return extAttributes;
    }

    public void setExtAttributes(Map<String, String> extAttributes) {
        this.extAttributes = extAttributes;
        setModify(true);
    }
}
