/*
 * Quota scheme version of an attendance file: either the quota rule (in its own versions) it applies
 * or, when ruleEngine is set, the rule engine deciding the rule.
 */
package kd.wtc.wtes.business.model.rlqt;

import kd.wtc.wtbs.business.timeseq.AbstractTimeSeqVersion;
import kd.wtc.wtbs.business.timeseq.TimeSeqAvailableBo;
import kd.wtc.wtbs.business.timeseq.TimeSeqInfo;

public class QTScheme extends AbstractTimeSeqVersion {

    private static final long serialVersionUID = 1L;

    private TimeSeqAvailableBo<QTRule> qtRule;

    private boolean ruleEngine;

    public QTScheme(TimeSeqInfo timeSeqInfo) {
        super(timeSeqInfo);
    }

    public TimeSeqAvailableBo<QTRule> getQtRule() {
        return qtRule;
    }

    public void setQtRule(TimeSeqAvailableBo<QTRule> qtRule) {
        this.qtRule = qtRule;
    }

    public boolean isRuleEngine() {
        return ruleEngine;
    }

    public void setRuleEngine(boolean ruleEngine) {
        this.ruleEngine = ruleEngine;
    }
}
