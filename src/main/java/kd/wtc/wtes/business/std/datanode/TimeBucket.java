/*
 * A time bucket produced by a daily evaluator: a span of one shift day with its position in the
 * shift, punch relation, bill state, day attributes, labels and the attendance item instances it
 * yields, plus the nodes it was derived from and the rule it matched. Built through builder() or
 * toBuilder() on a copy; buildForRaw also stamps the roster's day attributes and the punch-card
 * tag implied by the card exception type onto a raw bucket.
 */
package kd.wtc.wtes.business.std.datanode;

import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import kd.wtc.wtbs.common.enums.AttModeEnum;
import kd.wtc.wtbs.common.enums.DateAttribute;
import kd.wtc.wtbs.common.model.common.DateType;
import kd.wtc.wtes.business.builder.CleanableBuilder;
import kd.wtc.wtes.business.model.AbsenceBillState;
import kd.wtc.wtes.business.model.AttItemInstance;
import kd.wtc.wtes.business.model.EvaluationRuleModel;
import kd.wtc.wtes.business.model.Roster;
import kd.wtc.wtes.business.model.ShiftSpec;
import kd.wtc.wtes.business.model.TravelBillState;
import kd.wtc.wtes.business.model.rlra.AttendanceBillTag;
import kd.wtc.wtes.business.model.rlra.CardExceptionTypeEnum;
import kd.wtc.wtes.business.model.rlra.PunchCardTagEnum;
import kd.wtc.wtes.business.model.rlra.ShiftTimeBucketPropertyEnum;
import kd.wtc.wtes.business.model.rlra.TimeBucketPositionEnum;
import kd.wtc.wtes.business.model.rlra.TimeBucketPunchCardRelationEnum;
import kd.wtc.wtes.common.pairtime.TimePointSource;
import kd.wtc.wtes.common.util.ILabel;
import kd.wtc.wtes.common.util.LabelSet;

/**
 * Mutable. Setters, the Builder and toBuilder all write into the same fields, so derive a new
 * bucket from clone() rather than from a bucket other nodes already hold.
 */
public class TimeBucket implements TieDataNode, ITimeBucket, Cloneable {

    private LocalDateTime startTime;
    private LocalDateTime endTime;
    /**
     * Null means the duration is computed from start and end. Once set, it overrides them in
     * getDurationOfSecond, and since the setter takes an int it cannot be returned to null.
     */
    private Integer timeIntervalInSeconds;
    private ShiftTimeBucketPropertyEnum shiftTimeBucketProperty;
    private TimeBucketPositionEnum timeBucketPosition;
    /**
     * Defaults to NOSTATUSTAG, and the builder maps null back to it, so the builder never leaves
     * this field null.
     */
    private AttendanceBillTag attendanceBillTag = AttendanceBillTag.NOSTATUSTAG;
    /**
     * Stored as a plain state string. absenceBillStateToBuilder extracts it from a bill-state
     * object, while absenceBillState sets it directly.
     */
    private String absenceBillState;
    private String travelBillState;
    private TimePointSource startTimePointSource;
    private TimePointSource endTimePointSource;
    private Long shiftTimeBucketSeqId;
    private Long shouldPunchCardSeqId;
    private TimeBucketPunchCardRelationEnum timeBucketPunchCardRelation;
    /**
     * Has no getter. buildForRaw reads it only to fill in punchCardTag when no tag is set.
     */
    private CardExceptionTypeEnum cardExceptionType;
    /**
     * Comma-separated punch-card tag codes. The codes come from punchCardTagOf.
     */
    private String punchCardTag;
    /**
     * Supplies the shift spec, the shift date and, in buildForRaw, default values for dateType and
     * dateAttribute. All of these are null when there is no roster.
     */
    private Roster roster;
    private AttModeEnum attMode;
    private DateType dateType;
    private DateAttribute dateAttribute;
    /**
     * Each bucket owns its own label set, and clone gives the copy a new set with the same labels.
     */
    private LabelSet<ILabel> labelSet = new LabelSet<>();
    private List<AttItemInstance> attItemInstances = Collections.emptyList();
    /**
     * Never null after a setter call. setParentDataNodes copies the list it is given, and clone
     * copies it again.
     */
    private List<TieDataNodeStd> parentDataNodes = Collections.emptyList();
    private EvaluationRuleModel evaluationRule;
    private Object matchedRule;

    /**
     * Not public, so instances come from builder() or from subclasses.
     */
    protected TimeBucket() {
    }

    public static Builder builder() {
        return new Builder(new TimeBucket());
    }

    /**
     * A builder writing into this bucket; use it on a copy to derive a new bucket.
     */
    public Builder toBuilder() {
        // Changes made through this builder land in this instance immediately, even before build
        // is called.
        return new Builder(this);
    }

    public LocalDateTime getStartTime() {
        return startTime;
    }

    public void setStartTime(LocalDateTime startTime) {
        this.startTime = startTime;
    }

    public LocalDateTime getEndTime() {
        return endTime;
    }

    public void setEndTime(LocalDateTime endTime) {
        this.endTime = endTime;
    }

    /**
     * The bucket's duration in seconds: the interval set explicitly, else whole seconds from start
     * to end, 0 while either is unset.
     */
    public int getDurationOfSecond() {
        if (timeIntervalInSeconds != null) {
            // The explicit interval wins over start and end. For example, with start 08:00, end
            // 12:00 and an interval of 3600, the result is 3600.
            return timeIntervalInSeconds;
        }
        if (startTime == null || endTime == null) {
            return 0;
        }
        // Takes the whole-second part of the duration. For example, 08:00 to 12:00 gives 14400,
        // and an end before the start gives a negative value.
        return (int) Duration.between(startTime, endTime).getSeconds();
    }

    /**
     * Fixes the duration independently of start and end, e.g. for a custom-timed trip bucket.
     */
    public void setTimeIntervalInSeconds(int timeIntervalInSeconds) {
        this.timeIntervalInSeconds = timeIntervalInSeconds;
    }

    @Override
    public ShiftTimeBucketPropertyEnum getShiftTimeBucketProperty() {
        return shiftTimeBucketProperty;
    }

    @Override
    public TimeBucketPositionEnum getTimeBucketPosition() {
        return timeBucketPosition;
    }

    @Override
    public AttendanceBillTag getAttendanceBillTag() {
        return attendanceBillTag;
    }

    public String getAbsenceBillState() {
        return absenceBillState;
    }

    public String getTravelBillState() {
        return travelBillState;
    }

    public TimePointSource getStartTimePointSource() {
        return startTimePointSource;
    }

    public TimePointSource getEndTimePointSource() {
        return endTimePointSource;
    }

    public Long getShiftTimeBucketSeqId() {
        return shiftTimeBucketSeqId;
    }

    public Long getShouldPunchCardSeqId() {
        return shouldPunchCardSeqId;
    }

    /**
     * The punch-card tag codes of the bucket, comma separated; "" when it has none.
     */
    @Override
    public String getPunchCardTag() {
        // Null is normalized to "", so callers can split or compare the tag without a null check.
        return punchCardTag == null ? "" : punchCardTag;
    }

    /**
     * The bucket's relation to the punches (its code), which is what its attendance status is
     * recorded as.
     */
    public String getAttendanceStatuses() {
        return timeBucketPunchCardRelation == null ? null : timeBucketPunchCardRelation.code;
    }

    @Override
    public ShiftSpec getShiftSpec() {
        // Read through the roster rather than stored on the bucket, so a bucket without a roster
        // has no shift spec.
        return roster == null ? null : roster.getShiftSpec();
    }

    /**
     * The day whose shift the bucket belongs to.
     */
    public LocalDate getShiftDate() {
        return roster == null ? null : roster.getRosterDate();
    }

    @Override
    public DateType getDateType() {
        return dateType;
    }

    @Override
    public DateAttribute getDateAttribute() {
        return dateAttribute;
    }

    public LabelSet<ILabel> getLabelSet() {
        return labelSet;
    }

    public List<String> getTimeBucketLabelList() {
        // Returns a new list on each call, holding the label values in the label set's iteration
        // order.
        return labelSet.stream().map(ILabel::getValue).collect(Collectors.toList());
    }

    @Override
    public List<AttItemInstance> getAttItemInstances() {
        return attItemInstances;
    }

    public void setAttItemInstances(List<AttItemInstance> attItemInstances) {
        // Null becomes an empty list. Otherwise the given list is kept as is, not copied, unlike
        // parentDataNodes.
        this.attItemInstances = attItemInstances == null ? Collections.emptyList() : attItemInstances;
    }

    @Override
    public List<TieDataNodeStd> parentDataNodes() {
        return parentDataNodes;
    }

    public void setParentDataNodes(List<? extends TieDataNodeStd> parentDataNodes) {
        // Copies the caller's list, so later changes to that list do not affect the bucket.
        this.parentDataNodes = parentDataNodes == null ? Collections.emptyList() : new ArrayList<>(parentDataNodes);
    }

    @Override
    public EvaluationRuleModel getEvaluationRule() {
        return evaluationRule;
    }

    public void setEvaluationRule(EvaluationRuleModel evaluationRule) {
        this.evaluationRule = evaluationRule;
    }

    @Override
    public Object getMatchedRule() {
        return matchedRule;
    }

    /**
     * The matched configuration when it is of the given type, otherwise null.
     */
    public <R> R getMatchedRule(Class<R> ruleClass) {
        // isInstance is false for null, so both a missing rule and a rule of another type give
        // null. A rule of the asked type is returned cast to that type.
        return ruleClass.isInstance(matchedRule) ? ruleClass.cast(matchedRule) : null;
    }

    public void setMatchedRule(Object matchedRule) {
        this.matchedRule = matchedRule;
    }

    /**
     * A copy with its own lists and label set; parents, rules and the roster are shared.
     */
    @Override
    public TimeBucket clone() {
        try {
            // super.clone copies every field by reference, including the roster, rules, bill
            // states and time point sources.
            TimeBucket copy = (TimeBucket) super.clone();
            // The label set, item instances and parents are replaced with fresh collections, so
            // adding to them on the copy leaves the original unchanged.
            copy.labelSet = new LabelSet<>();
            copy.labelSet.addAll(labelSet);
            copy.attItemInstances = new ArrayList<>(attItemInstances);
            copy.parentDataNodes = new ArrayList<>(parentDataNodes);
            return copy;
        } catch (CloneNotSupportedException e) {
            // Cannot occur while the class implements Cloneable. It is wrapped unchecked so that
            // clone needs no throws clause.
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String toString() {
        // A short form showing only the span and the shift property.
        return "TimeBucket{" + startTime + "~" + endTime + "," + shiftTimeBucketProperty + "}";
    }

    private static String punchCardTagOf(CardExceptionTypeEnum cardExceptionType) {
        // Switching on a null enum throws NullPointerException. buildForRaw calls this only after
        // checking that the type is set.
        switch (cardExceptionType) {
            case NORMAL:
                return PunchCardTagEnum.NORMAL.code;
            case IN_ABSENT:
                return PunchCardTagEnum.IN_ABSENT.code;
            case OUT_ABSENT:
                return PunchCardTagEnum.OUT_ABSENT.code;
            case ABSENT:
                // ABSENT maps to both the in and the out code, joined with a comma, which is the
                // comma-separated form getPunchCardTag returns.
                return PunchCardTagEnum.IN_ABSENT.code + "," + PunchCardTagEnum.OUT_ABSENT.code;
            default:
                // Any other type gives null, so the bucket's tag stays unset and getPunchCardTag
                // reports "".
                return null;
        }
    }

    /**
     * Writes directly into the bucket it was given, not into a copy. With toBuilder, that bucket
     * is the one toBuilder was called on.
     */
    public static class Builder extends CleanableBuilder<TimeBucket, Builder> {

        private TimeBucket timeBucket;

        protected Builder(TimeBucket timeBucket) {
            this.timeBucket = timeBucket;
        }

        public Builder startTime(LocalDateTime startTime) {
            timeBucket.startTime = startTime;
            return this;
        }

        public Builder endTime(LocalDateTime endTime) {
            timeBucket.endTime = endTime;
            return this;
        }

        public Builder shiftTimeBucketProperty(ShiftTimeBucketPropertyEnum shiftTimeBucketProperty) {
            timeBucket.shiftTimeBucketProperty = shiftTimeBucketProperty;
            return this;
        }

        public Builder timeBucketPosition(TimeBucketPositionEnum timeBucketPosition) {
            timeBucket.timeBucketPosition = timeBucketPosition;
            return this;
        }

        public Builder attendanceBillTag(AttendanceBillTag attendanceBillTag) {
            // Null becomes NOSTATUSTAG, which keeps the field's default rather than clearing it.
            timeBucket.attendanceBillTag = attendanceBillTag == null ? AttendanceBillTag.NOSTATUSTAG : attendanceBillTag;
            return this;
        }

        public Builder absenceBillStateToBuilder(AbsenceBillState absenceBillState) {
            // Keeps only the state string of the bill state, and a null bill state clears the
            // field.
            timeBucket.absenceBillState = absenceBillState == null ? null : absenceBillState.getState();
            return this;
        }

        public Builder absenceBillState(String absenceBillState) {
            timeBucket.absenceBillState = absenceBillState;
            return this;
        }

        public Builder travelBillStateToBuilder(TravelBillState travelBillState) {
            // Keeps only the state string of the bill state, and a null bill state clears the
            // field.
            timeBucket.travelBillState = travelBillState == null ? null : travelBillState.getState();
            return this;
        }

        public Builder travelBillState(String travelBillState) {
            timeBucket.travelBillState = travelBillState;
            return this;
        }

        /**
         * Takes a copy of the point's source, so later merges on the point leave the bucket as is.
         */
        public Builder startTimePointSourceToBuilder(TimePointSource source) {
            // Only the source code is carried into the new TimePointSource, and null clears the
            // field.
            timeBucket.startTimePointSource = source == null ? null : new TimePointSource(source.getSourceCode());
            return this;
        }

        public Builder endTimePointSourceToBuilder(TimePointSource source) {
            // Follows the same rule as the start point: the source code is copied into a new
            // object, and null clears the field.
            timeBucket.endTimePointSource = source == null ? null : new TimePointSource(source.getSourceCode());
            return this;
        }

        public Builder shiftTimeBucketSeqId(Long shiftTimeBucketSeqId) {
            timeBucket.shiftTimeBucketSeqId = shiftTimeBucketSeqId;
            return this;
        }

        public Builder shouldPunchCardSeqId(Long shouldPunchCardSeqId) {
            timeBucket.shouldPunchCardSeqId = shouldPunchCardSeqId;
            return this;
        }

        public Builder timeBucketPunchCardRelation(TimeBucketPunchCardRelationEnum relation) {
            timeBucket.timeBucketPunchCardRelation = relation;
            return this;
        }

        public TimeBucketPunchCardRelationEnum getTimeBucketPunchCardRelation() {
            // Lets callers check the relation already set on the bucket while it is still being
            // built.
            return timeBucket.timeBucketPunchCardRelation;
        }

        public Builder cardExceptionType(CardExceptionTypeEnum cardExceptionType) {
            // Only buildForRaw consults this, to derive punchCardTag.
            timeBucket.cardExceptionType = cardExceptionType;
            return this;
        }

        public Builder roster(Roster roster) {
            timeBucket.roster = roster;
            return this;
        }

        public Builder attMode(AttModeEnum attMode) {
            timeBucket.attMode = attMode;
            return this;
        }

        public Builder dateType(DateType dateType) {
            timeBucket.dateType = dateType;
            return this;
        }

        public Builder dateAttribute(DateAttribute dateAttribute) {
            timeBucket.dateAttribute = dateAttribute;
            return this;
        }

        public Builder parentDataNodes(List<? extends TieDataNodeStd> parentDataNodes) {
            // Goes through the setter, so the list is copied and null becomes an empty list.
            timeBucket.setParentDataNodes(parentDataNodes);
            return this;
        }

        /**
         * Builds a raw bucket: unset day attributes come from the roster and an unset punch-card
         * tag from the card exception type.
         */
        public TimeBucket buildForRaw() {
            // Values set explicitly win over the roster. For example, a bucket given a dateType
            // but no dateAttribute keeps its dateType and takes only the attribute from the
            // roster.
            if (timeBucket.roster != null) {
                if (timeBucket.dateType == null) {
                    timeBucket.dateType = timeBucket.roster.getDateType();
                }
                if (timeBucket.dateAttribute == null) {
                    timeBucket.dateAttribute = timeBucket.roster.getDateAttribute();
                }
            }
            // A tag already present is kept, for example on a bucket reopened with toBuilder. For
            // ABSENT with no tag, the tag becomes the in and out codes joined by a comma.
            if (timeBucket.punchCardTag == null && timeBucket.cardExceptionType != null) {
                timeBucket.punchCardTag = punchCardTagOf(timeBucket.cardExceptionType);
            }
            return build();
        }

        @Override
        protected Builder self() {
            // Returns this builder to CleanableBuilder, whose methods use it as their fluent
            // return value.
            return this;
        }

        @Override
        protected TimeBucket building() {
            // Hands CleanableBuilder the bucket being built, which is the same object the setters
            // have been writing into.
            return timeBucket;
        }

        @Override
        protected void clear() {
            // Drops the held bucket. Any setter called after this throws NullPointerException.
            timeBucket = null;
        }
    }
}
