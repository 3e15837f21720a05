/*
 * Holds an accounting scheme as a time-sequenced version: its phase configs, decision configs,
 * priority, account type and account mode. All of these are set through a self-typed builder.
 * withTimeSeq and withNonTimeSeq pick the base builder constructor, and the chained setters fill
 * it. BuilderImpl.building then creates the scheme from the builder's fields. The getters pass the
 * lists through CollectionUtils.unmodifiableList, and firstPhaseProperties yields the first phase
 * or null.
 */
package kd.wtc.wtes.business.core.scheme;

import java.util.List;

import kd.wtc.wtbs.business.timeseq.AbstractTimeSeqVersion;
import kd.wtc.wtbs.business.timeseq.TimeSeqInfo;
import kd.wtc.wtes.common.util.CollectionUtils;

/**
 * description: 核算方案
 *
 */
public class TieScheme extends AbstractTimeSeqVersion {

    private List<TiePhaseConfig> phaseProperties;
    private List<DecisionConfig> phaseDecisions;
    private Integer priority;
    private String accountType;
    private String accountMode;

    /**
     * Fields are copied by reference. Later setter calls on the builder don't change this
     * instance, but the list objects themselves are shared with it.
     */
    protected TieScheme(Builder<?, ?> builder) {
        super(builder);
        this.phaseProperties = builder.phaseProperties;
        this.phaseDecisions = builder.phaseDecisions;
        this.priority = builder.priority;
        this.accountType = builder.accountType;
        this.accountMode = builder.accountMode;
    }

    public static Builder<?, ?> withTimeSeq(TimeSeqInfo timeSeqInfo){
        return new BuilderImpl(timeSeqInfo);
    }

    public static Builder<?, ?> withNonTimeSeq(long id, String number){
        return new BuilderImpl(id, number);
    }

    public List<TiePhaseConfig> getPhaseProperties() {
        return CollectionUtils.unmodifiableList(phaseProperties);
    }

    public List<DecisionConfig> getPhaseDecisions() {
        return CollectionUtils.unmodifiableList(phaseDecisions);
    }

    /**
     * This is boxed, so it is null when the builder never set it.
     */
    public Integer getPriority() {
        return priority;
    }

    public String getAccountType() {
        return accountType;
    }

    public String getAccountMode() {
        return accountMode;
    }

    /**
     * Returns null when CollectionUtils.isEmpty judges the list empty; otherwise it returns index
     * 0, so [p1, p2] gives p1.
     */
    public TiePhaseConfig firstPhaseProperties(){
        if (CollectionUtils.isEmpty(phaseProperties)) {
            return null;
        }
        return phaseProperties.get(0);
    }

    /**
     * B is the concrete builder type, so chained setters keep it; E is the scheme type being
     * built.
     */
    public static abstract class Builder<E extends TieScheme, B extends Builder<E, B>> extends AbstractTimeSeqVersion.Builder<E, B>{
        private List<TiePhaseConfig> phaseProperties;
        private List<DecisionConfig> phaseDecisions;
        private Integer priority;
        private String accountType;
        private String accountMode;

        protected Builder(TimeSeqInfo timeSeqInfo) {
            super(timeSeqInfo);
        }

        protected Builder(long id, String number) {
            super(id, number);
        }

        /**
         * Stores the list reference without copying and accepts null.
         */
        public B phaseProperties(List<TiePhaseConfig> phaseProperties){
            this.phaseProperties = phaseProperties;
            return self();
        }

        public B phaseDecisions(List<DecisionConfig> phaseDecisions){
            this.phaseDecisions = phaseDecisions;
            return self();
        }

        public B priority(Integer priority){
            this.priority = priority;
            return self();
        }

        public B accountType(String accountType){
            this.accountType = accountType;
            return self();
        }

        public B accountMode(String accountMode){
            this.accountMode = accountMode;
            return self();
        }

        /**
         * The builder getters return the lists as stored, unlike the scheme's getters; priority
         * and accountMode have no builder getters.
         */
        public List<TiePhaseConfig> getPhaseProperties() {
            return phaseProperties;
        }

        public List<DecisionConfig> getPhaseDecisions() {
            return phaseDecisions;
        }

        public String getAccountType() {
            return accountType;
        }
    }

    /**
     * The only concrete builder is private, so outside code reaches it only through withTimeSeq or
     * withNonTimeSeq.
     */
    private static class BuilderImpl extends Builder<TieScheme, BuilderImpl> {

        protected BuilderImpl(TimeSeqInfo timeSeqInfo) {
            super(timeSeqInfo);
        }

        protected BuilderImpl(long id, String number) {
            super(id, number);
        }

        /**
         * Returning this lets the inherited setters return BuilderImpl instead of the abstract
         * type.
         */
        @Override
        protected BuilderImpl self() {
            return this;
        }

        @Override
        protected TieScheme building() {
            return new TieScheme(this);
        }
    }



}
