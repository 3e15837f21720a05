/*
 * One version of an increase/decrease config (wtp_incdecconf): what it applies to (suit type),
 * its condition JSON, how it is triggered and its rows.
 */
package kd.wtc.wtes.business.model.rlid;

import java.util.Collections;
import java.util.List;

import kd.wtc.wtbs.business.timeseq.AbstractTimeSeqVersion;
import kd.wtc.wtbs.business.timeseq.TimeSeqInfo;

/**
 * Instances come only from withTimeSeq followed by the Builder, since the constructor is private.
 */
public class IncrDecrConf extends AbstractTimeSeqVersion {

    private static final long serialVersionUID = 7727611702186389431L;

    private String suitType;

    private String condition;

    private String triggerMode;

    /**
     * Immutable empty list by default; entry(null) stores null in its place.
     */
    private List<IncrDecrConfEntry> entry = Collections.emptyList();

    /**
     * Writes id and number straight into fields inherited from AbstractTimeSeqVersion; the
     * superclass constructor receives only the time sequence info.
     */
    private IncrDecrConf(long id, String number, TimeSeqInfo timeSeqInfo) {
        super(timeSeqInfo);
        this.id = id;
        this.number = number;
    }

    public static Builder withTimeSeq(long id, String number, TimeSeqInfo timeSeqInfo) {
        return new Builder(new IncrDecrConf(id, number, timeSeqInfo));
    }

    public String getSuitType() {
        return suitType;
    }

    public List<IncrDecrConfEntry> getEntry() {
        return entry;
    }

    public static class Builder {

        /**
         * The builder wraps the very object it later returns, so each builder method writes into
         * it at once; a call after build still changes the built config, and build returns the
         * same instance every time.
         */
        private final IncrDecrConf conf;

        private Builder(IncrDecrConf conf) {
            this.conf = conf;
        }

        public Builder suitType(String suitType) {
            conf.suitType = suitType;
            return this;
        }

        public Builder condition(String condition) {
            conf.condition = condition;
            return this;
        }

        public Builder triggerMode(String triggerMode) {
            conf.triggerMode = triggerMode;
            return this;
        }

        public Builder entry(List<IncrDecrConfEntry> entry) {
            conf.entry = entry;
            return this;
        }

        public IncrDecrConf build() {
            return conf;
        }
    }
}
