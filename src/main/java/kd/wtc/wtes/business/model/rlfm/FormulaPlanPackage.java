/*
 * One version of a formula plan (wtp_formulaplan): how its rule is set ("2" means by the rule
 * engine) and the formula rule versions when set directly.
 */
package kd.wtc.wtes.business.model.rlfm;

import kd.wtc.wtbs.business.timeseq.AbstractTimeSeqVersion;
import kd.wtc.wtbs.business.timeseq.TimeSeqBo;
import kd.wtc.wtbs.business.timeseq.TimeSeqInfo;

public class FormulaPlanPackage extends AbstractTimeSeqVersion {

    private static final long serialVersionUID = -6186532049150963207L;

    private String setRuleWay;

    private TimeSeqBo<FormulaRulePackage> rule;

    public FormulaPlanPackage(TimeSeqInfo timeSeqInfo) {
        super(timeSeqInfo);
    }

    public String getSetRuleWay() {
        return setRuleWay;
    }

    public void setSetRuleWay(String setRuleWay) {
        this.setRuleWay = setRuleWay;
    }

    public TimeSeqBo<FormulaRulePackage> getRule() {
        return rule;
    }

    public void setRule(TimeSeqBo<FormulaRulePackage> rule) {
        this.rule = rule;
    }
}
