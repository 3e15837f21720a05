/*
 * One version of a punch-point configuration (wtbd_tbpcrelcnf): the country it is for and its
 * rows mapping shift time-bucket property and time-card relation to a punch-card tag.
 */
package kd.wtc.wtes.business.model.rlra;

import java.util.Collections;
import java.util.List;

import kd.wtc.wtbs.business.timeseq.AbstractTimeSeqVersion;
import kd.wtc.wtbs.business.timeseq.TimeSeqInfo;

public class PunchCardTagEntity extends AbstractTimeSeqVersion {

    private final String country;

    private final List<TimeCardRelationEntryPackage> timeCardRelationEntryPackageList;

    /**
     * Copies every builder field into the new entity, with id and number going into the inherited
     * fields after super has received the builder's time-seq info. A null row list becomes an
     * empty list, so getPunchCardTag can loop without a null check. A non-null list is kept by
     * reference, so later changes to it show in the entity.
     */
    protected PunchCardTagEntity(Builder<?, ?> builder) {
        super(builder.timeSeqInfo);
        this.id = builder.id;
        this.number = builder.number;
        this.country = builder.country;
        this.timeCardRelationEntryPackageList = builder.timeCardRelationEntryPackageList == null
                ? Collections.emptyList() : builder.timeCardRelationEntryPackageList;
    }

    public static Builder<?, ?> withTimeSeq(TimeSeqInfo timeSeqInfo) {
        return new BuilderImpl(timeSeqInfo);
    }

    /**
     * Builds a version with a null TimeSeqInfo passed to the parent, for configurations that are
     * not time-sequenced.
     */
    public static Builder<?, ?> withNonTimeSeq() {
        return new BuilderImpl(null);
    }

    /**
     * The punch-card tag configured for the property and relation codes, or null.
     */
    public String getPunchCardTag(String shiftTimeBucketProperty, String timeCardRelation) {
        // Rows are tried in list order and the first row matching both codes wins, so the order
        // decides between duplicate rows. A null argument never matches, and neither does a row
        // whose property or relation is null. Example: called with ("2", "1") over rows ("2","4")
        // and ("2","1"), it returns the second row's tag; with no match it returns null.
        for (TimeCardRelationEntryPackage entry : timeCardRelationEntryPackageList) {
            if (shiftTimeBucketProperty != null && shiftTimeBucketProperty.equals(entry.getShiftTimeBucketProperty())
                    && timeCardRelation != null && timeCardRelation.equals(entry.getTimeCardRelation())) {
                return entry.getPunchCardTag();
            }
        }
        return null;
    }

    /**
     * Self-typed builder: each setter returns self(), so a subclass builder keeps its own type
     * while chaining, and building() makes the concrete entity.
     */
    public abstract static class Builder<E extends PunchCardTagEntity, B extends Builder<E, B>> {

        private final TimeSeqInfo timeSeqInfo;
        /**
         * A primitive, so an entity built without calling id() gets 0.
         */
        private long id;
        private String number;
        private String country;
        private List<TimeCardRelationEntryPackage> timeCardRelationEntryPackageList;

        protected Builder(TimeSeqInfo timeSeqInfo) {
            this.timeSeqInfo = timeSeqInfo;
        }

        protected abstract B self();

        protected abstract E building();

        public B id(long id) {
            this.id = id;
            return self();
        }

        public B number(String number) {
            this.number = number;
            return self();
        }

        public B country(String country) {
            this.country = country;
            return self();
        }

        public B timeCardRelationEntryPackageList(List<TimeCardRelationEntryPackage> list) {
            this.timeCardRelationEntryPackageList = list;
            return self();
        }

        /**
         * Each call creates a new entity from the builder's current state, so one builder can
         * produce several entities.
         */
        public E build() {
            return building();
        }
    }

    private static final class BuilderImpl extends Builder<PunchCardTagEntity, BuilderImpl> {

        BuilderImpl(TimeSeqInfo timeSeqInfo) {
            super(timeSeqInfo);
        }

        @Override
        protected BuilderImpl self() {
            return this;
        }

        @Override
        protected PunchCardTagEntity building() {
            return new PunchCardTagEntity(this);
        }
    }
}
