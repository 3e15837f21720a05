/*
 * One version of a vacation deduction rule referenced by a calculation rule.
 */
package kd.wtc.wtes.business.model.rlva;

import kd.wtc.wtbs.business.timeseq.AbstractTimeSeqVersion;
import kd.wtc.wtbs.business.timeseq.TimeSeqInfo;
import kd.wtc.wtbs.business.timeseq.TimeSeqInfoImpl;

public class DeductionRulePackage extends AbstractTimeSeqVersion {

    private static final long serialVersionUID = -3372215480211590226L;

    /**
     * The time-seq info lives here rather than in the parent, because the constructor passes only
     * id and number. getTimeSeqInfo returns null until setTimeSeqInfo is called.
     */
    private TimeSeqInfoImpl timeSeqInfo;

    /**
     * Takes no time-seq info, so callers must call setTimeSeqInfo before the version is treated as
     * time-sequenced.
     */
    public DeductionRulePackage(long id, String number) {
        super(id, number);
    }

    @Override
    public TimeSeqInfo getTimeSeqInfo() {
        return timeSeqInfo;
    }

    public void setTimeSeqInfo(TimeSeqInfoImpl timeSeqInfo) {
        this.timeSeqInfo = timeSeqInfo;
    }
}
