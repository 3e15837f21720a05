/*
 * One version of a supplementary-card rule with its count settings.
 */
package kd.wtc.wtes.business.model.rlad;

import kd.wtc.wtbs.business.timeseq.AbstractTimeSeqVersion;
import kd.wtc.wtbs.business.timeseq.TimeSeqInfo;

/**
 * Immutable once built: the validity interval goes to the superclass through TimeSeqInfo and the
 * count settings sit in a final field.
 */
public class AdRulePackage extends AbstractTimeSeqVersion {

    private static final long serialVersionUID = -2113725316684916553L;

    private final AdConfigPackage adConfigPackage;

    /**
     * The config package is stored without a null check, so a null passed here is what
     * getAdConfigPackage returns.
     */
    public AdRulePackage(TimeSeqInfo timeSeqInfo, AdConfigPackage adConfigPackage) {
        super(timeSeqInfo);
        this.adConfigPackage = adConfigPackage;
    }

    public AdConfigPackage getAdConfigPackage() {
        return adConfigPackage;
    }
}
