/*
 * One version of a supplementary-card plan (wtp_suppleplan): whether its rule is set directly
 * (otherwise the rule engine picks it) and the rule versions when set directly.
 */
package kd.wtc.wtes.business.model.rlad;

import kd.wtc.wtbs.business.timeseq.AbstractTimeSeqVersion;
import kd.wtc.wtbs.business.timeseq.TimeSeqAvailableBo;
import kd.wtc.wtbs.business.timeseq.TimeSeqInfo;

public class AdPlanPackage extends AbstractTimeSeqVersion {

    private static final long serialVersionUID = 5530810294617420961L;

    private final boolean directRule;

    private final TimeSeqAvailableBo<AdRulePackage> rule;

    public AdPlanPackage(TimeSeqInfo timeSeqInfo, boolean directRule, TimeSeqAvailableBo<AdRulePackage> rule) {
        super(timeSeqInfo);
        this.directRule = directRule;
        this.rule = rule;
    }

    public boolean isDirectRule() {
        return directRule;
    }

    public TimeSeqAvailableBo<AdRulePackage> getRule() {
        return rule;
    }
}
