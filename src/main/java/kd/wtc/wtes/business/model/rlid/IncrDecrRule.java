/*
 * One version of an increase/decrease rule (wtp_incdecrules): the configs it runs, each as a
 * version series, for day details and periods.
 */
package kd.wtc.wtes.business.model.rlid;

import java.io.Serializable;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import kd.wtc.wtbs.business.timeseq.AbstractTimeSeqVersion;
import kd.wtc.wtbs.business.timeseq.TimeSeqBo;
import kd.wtc.wtbs.business.timeseq.TimeSeqInfo;

/**
 * Built only through withTimeSeq and the Builder; the config list is created empty for each
 * instance and grows only through addTuple.
 */
public class IncrDecrRule extends AbstractTimeSeqVersion {

    private static final long serialVersionUID = -5123019364476531290L;

    private final List<Tuple> entities = new ArrayList<>();

    private IncrDecrRule(long id, String number, TimeSeqInfo timeSeqInfo) {
        super(timeSeqInfo);
        this.id = id;
        this.number = number;
    }

    public static Builder withTimeSeq(long id, String number, TimeSeqInfo timeSeqInfo) {
        return new Builder(new IncrDecrRule(id, number, timeSeqInfo));
    }

    /**
     * Returns the live list, not a copy, so a caller adding or removing entries here changes the
     * rule itself.
     */
    public List<Tuple> getEntities() {
        return entities;
    }

    /**
     * One config referenced by the rule.
     */
    public static class Tuple implements Serializable {

        private final TimeSeqBo<IncrDecrConf> incrDecrConfBo;

        /**
         * Package-private, so outside this package a Tuple is made only through Builder.addTuple.
         */
        Tuple(TimeSeqBo<IncrDecrConf> incrDecrConfBo) {
            this.incrDecrConfBo = incrDecrConfBo;
        }

        public TimeSeqBo<IncrDecrConf> getIncrDecrConfBo() {
            return incrDecrConfBo;
        }

        /**
         * Delegates to the series, so which version applies on a date is decided entirely by
         * TimeSeqBo.getVersionByDate.
         */
        public IncrDecrConf getVersionByDate(LocalDate date) {
            return incrDecrConfBo.getVersionByDate(date);
        }
    }

    public static class Builder {

        private final IncrDecrRule rule;

        private Builder(IncrDecrRule rule) {
            this.rule = rule;
        }

        /**
         * Appends in call order with no duplicate check, so the same series added twice yields two
         * tuples.
         */
        public Builder addTuple(TimeSeqBo<IncrDecrConf> incrDecrConfBo) {
            rule.entities.add(new Tuple(incrDecrConfBo));
            return this;
        }

        /**
         * Returns the wrapped instance itself, so later addTuple calls on this builder still
         * change the built rule.
         */
        public IncrDecrRule build() {
            return rule;
        }
    }
}
