/*
 * Quota rule version: the calculation rules (one per quota type entry) a quota scheme applies.
 */
package kd.wtc.wtes.business.model.rlqt;

import java.util.ArrayList;
import java.util.List;
import kd.wtc.wtbs.business.timeseq.AbstractTimeSeqVersion;
import kd.wtc.wtbs.business.timeseq.TimeSeqInfo;

public class QTRule extends AbstractTimeSeqVersion {

    private static final long serialVersionUID = 1L;

    private List<QTCalRule> qtRules = new ArrayList<>(4);

    public QTRule(TimeSeqInfo timeSeqInfo) {
        super(timeSeqInfo);
    }

    public List<QTCalRule> getQtRules() {
        return qtRules;
    }

    public void setQtRules(List<QTCalRule> qtRules) {
        this.qtRules = qtRules == null ? new ArrayList<>(4) : qtRules;
    }
}
