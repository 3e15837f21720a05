/*
 * One version of an overtime rule (wtp_overworkrule) with its calculation configs.
 */
package kd.wtc.wtes.business.model.rlotcal;

import java.util.Collections;
import java.util.List;

import kd.wtc.wtbs.business.timeseq.AbstractTimeSeqVersion;
import kd.wtc.wtbs.business.timeseq.TimeSeqInfo;

public class OtRulePackage extends AbstractTimeSeqVersion {

    private static final long serialVersionUID = -7207468110546402918L;

    /**
     * Never null: a null argument becomes the shared immutable empty list, so iteration needs no
     * null check, but adding to that list throws.
     */
    private final List<OtRuleCalConfig> otRuleCalConfigList;

    public OtRulePackage(TimeSeqInfo timeSeqInfo, List<OtRuleCalConfig> otRuleCalConfigList) {
        super(timeSeqInfo);
        this.otRuleCalConfigList = otRuleCalConfigList == null ? Collections.emptyList() : otRuleCalConfigList;
    }

    /**
     * Returns the list held, not a copy, so later changes to a list passed in are seen here.
     */
    public List<OtRuleCalConfig> getOtRuleCalConfigList() {
        return otRuleCalConfigList;
    }
}
