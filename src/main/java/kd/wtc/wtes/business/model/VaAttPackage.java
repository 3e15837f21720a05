/*
 * One version of a vacation plan (the VP plan of an attendance file): how its rule is set ("2"
 * means by the rule engine) and the vacation rule versions when set directly.
 */
package kd.wtc.wtes.business.model;

import kd.wtc.wtbs.business.timeseq.AbstractTimeSeqVersion;
import kd.wtc.wtbs.business.timeseq.TimeSeqBo;
import kd.wtc.wtbs.business.timeseq.TimeSeqInfo;
import kd.wtc.wtes.business.model.rlva.VaRulePackage;

public class VaAttPackage extends AbstractTimeSeqVersion {

    private static final long serialVersionUID = -4522398104318712204L;

    private String ruleWay;

    private TimeSeqBo<VaRulePackage> vaRule;

    public VaAttPackage(TimeSeqInfo timeSeqInfo) {
        super(timeSeqInfo);
    }

    public String getRuleWay() {
        return ruleWay;
    }

    public void setRuleWay(String ruleWay) {
        this.ruleWay = ruleWay;
    }

    public TimeSeqBo<VaRulePackage> getVaRule() {
        return vaRule;
    }

    public void setVaRule(TimeSeqBo<VaRulePackage> vaRule) {
        this.vaRule = vaRule;
    }
}
