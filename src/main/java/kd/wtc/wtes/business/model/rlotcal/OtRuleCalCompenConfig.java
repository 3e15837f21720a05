/*
 * One compensation option of an overtime calculation config: the compensation mode and the
 * items that receive the original and the resulting overtime.
 */
package kd.wtc.wtes.business.model.rlotcal;

import java.io.Serializable;
import java.util.Collections;
import java.util.Set;

public class OtRuleCalCompenConfig implements Serializable {

    private static final long serialVersionUID = 5316940826173602291L;

    private final Long otcompenmode;

    private final Set<Long> originalPrjSet;

    private final Set<Long> resultPrjSet;

    public OtRuleCalCompenConfig(Long otcompenmode, Set<Long> originalPrjSet, Set<Long> resultPrjSet) {
        this.otcompenmode = otcompenmode;
        this.originalPrjSet = originalPrjSet == null ? Collections.emptySet() : originalPrjSet;
        this.resultPrjSet = resultPrjSet == null ? Collections.emptySet() : resultPrjSet;
    }

    public Long getOtcompenmode() {
        return otcompenmode;
    }

    public Set<Long> getOriginalPrjSet() {
        return originalPrjSet;
    }

    public Set<Long> getResultPrjSet() {
        return resultPrjSet;
    }
}
