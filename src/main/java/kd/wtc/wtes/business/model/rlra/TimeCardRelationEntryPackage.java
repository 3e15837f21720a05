/*
 * One row of a punch-point configuration (wtbd_tbpcrelcnf entry): for a shift time-bucket
 * property and a time-card relation, the punch-card tag and card exception type a bucket gets,
 * optionally only for the listed time buckets.
 */
package kd.wtc.wtes.business.model.rlra;

import java.io.Serializable;

/**
 * Rows are filled only through the nested builder, because there are no setters. Only property,
 * relation and tag can be read back here.
 */
public class TimeCardRelationEntryPackage implements Serializable {

    private static final long serialVersionUID = -5012385829116017422L;

    private String shiftTimeBucketProperty;

    private String timeBucketIdStr;

    private String timeCardRelation;

    private String punchCardTag;

    private String punchCardExceptionType;

    public String getShiftTimeBucketProperty() {
        return shiftTimeBucketProperty;
    }

    public String getTimeCardRelation() {
        return timeCardRelation;
    }

    public String getPunchCardTag() {
        return punchCardTag;
    }

    public static final class TimeCardRelationEntryPackageBuilder {

        /**
         * The builder fills this one instance directly, and build returns that same object.
         * Setters called after build therefore change an entry already handed out, and a second
         * build returns the identical row.
         */
        private final TimeCardRelationEntryPackage entry = new TimeCardRelationEntryPackage();

        private TimeCardRelationEntryPackageBuilder() {
        }

        /**
         * The constructor is private, so this factory is the only way to get a builder.
         */
        public static TimeCardRelationEntryPackageBuilder anExConfigEntryPackage() {
            return new TimeCardRelationEntryPackageBuilder();
        }

        public TimeCardRelationEntryPackageBuilder shiftTimeBucketProperty(String shiftTimeBucketProperty) {
            entry.shiftTimeBucketProperty = shiftTimeBucketProperty;
            return this;
        }

        public TimeCardRelationEntryPackageBuilder timeBucketIdStr(String timeBucketIdStr) {
            entry.timeBucketIdStr = timeBucketIdStr;
            return this;
        }

        public TimeCardRelationEntryPackageBuilder timeCardRelation(String timeCardRelation) {
            entry.timeCardRelation = timeCardRelation;
            return this;
        }

        public TimeCardRelationEntryPackageBuilder punchCardTag(String punchCardTag) {
            entry.punchCardTag = punchCardTag;
            return this;
        }

        public TimeCardRelationEntryPackageBuilder punchCardExceptionType(String punchCardExceptionType) {
            entry.punchCardExceptionType = punchCardExceptionType;
            return this;
        }

        /**
         * No validation happens here: any field left unset stays null. A row with a null property
         * or relation never matches in PunchCardTagEntity.getPunchCardTag.
         */
        public TimeCardRelationEntryPackage build() {
            return entry;
        }
    }
}
