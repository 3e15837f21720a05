/*
 * One version of a vacation rule (wtp_varule) with its calculation rules, one per entry row.
 */
package kd.wtc.wtes.business.model.rlva;

import java.util.Collections;
import java.util.List;

import kd.wtc.wtbs.business.timeseq.AbstractTimeSeqVersion;
import kd.wtc.wtbs.business.timeseq.TimeSeqInfo;
import kd.wtc.wtbs.business.timeseq.TimeSeqInfoImpl;

public class VaRulePackage extends AbstractTimeSeqVersion {

    private static final long serialVersionUID = 2455130918770823337L;

    /**
     * Holds the version's time-seq info, which the parent does not get from the (id, number)
     * constructor. getTimeSeqInfo returns null until setTimeSeqEntity is called.
     */
    private TimeSeqInfoImpl timeSeqEntity;

    /**
     * Defaults to an empty list, so a rule without entries yields no calculation rules rather than
     * null.
     */
    private List<VaCalculateRule> vaCalculateRules = Collections.emptyList();

    public VaRulePackage(long id, String number) {
        super(id, number);
    }

    @Override
    public TimeSeqInfo getTimeSeqInfo() {
        return timeSeqEntity;
    }

    /**
     * Returns this so setup can chain, e.g. new VaRulePackage(id,
     * number).setTimeSeqEntity(info).setVaCalculateRules(rules).
     */
    public VaRulePackage setTimeSeqEntity(TimeSeqInfoImpl timeSeqEntity) {
        this.timeSeqEntity = timeSeqEntity;
        return this;
    }

    public List<VaCalculateRule> getVaCalculateRules() {
        return vaCalculateRules;
    }

    /**
     * Keeps the given list by reference, and a null argument replaces the empty default with null.
     */
    public VaRulePackage setVaCalculateRules(List<VaCalculateRule> vaCalculateRules) {
        this.vaCalculateRules = vaCalculateRules;
        return this;
    }
}
