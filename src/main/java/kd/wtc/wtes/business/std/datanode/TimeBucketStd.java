/*
 * Data node whose payload is a TimeBucket: read access to the bucket's attributes, and a copy of
 * the bucket for callers that derive new buckets from it.
 */
package kd.wtc.wtes.business.std.datanode;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.List;

import kd.wtc.wtbs.common.enums.DateAttribute;
import kd.wtc.wtbs.common.model.common.DateType;
import kd.wtc.wtes.business.core.datanode.TieDataNodeCore;
import kd.wtc.wtes.business.model.ShiftSpec;
import kd.wtc.wtes.business.model.rlra.AttendanceBillTag;
import kd.wtc.wtes.business.model.rlra.ShiftTimeBucketPropertyEnum;
import kd.wtc.wtes.business.model.rlra.TimeBucketPositionEnum;
import kd.wtc.wtes.common.pairtime.TimePointSource;

/**
 * Wraps the TimeBucket held by a data node core and forwards each attribute read to it, so engine
 * steps see the bucket through ITimeBucket. The bucket is read from the core once, at
 * construction, and every getter then reads that same instance. Item-number checks are the
 * exception: they use the node's own item instances rather than the bucket.
 */
public class TimeBucketStd extends TieDataNodeStd implements ITimeBucket {

    private final TimeBucket timeBucket;

    public TimeBucketStd(TieDataNodeCore<TieDataNodeStd> dataNodeCore) {
        super(dataNodeCore);
        // The core's data must be a TimeBucket, or construction fails with a ClassCastException.
        // Because the reference is taken here, replacing the core's data later does not change
        // what this node exposes.
        this.timeBucket = (TimeBucket) dataNodeCore.getData();
    }

    public TimeBucket unwrapAndCopy() {
        // The getters keep reading the held bucket, not this clone. Edits to the clone's own
        // fields therefore stay with the derived bucket, but how far nested objects are shared
        // depends on TimeBucket.clone.
        return timeBucket.clone();
    }

    public LocalDateTime getStartTime() {
        return timeBucket.getStartTime();
    }

    public LocalDateTime getEndTime() {
        return timeBucket.getEndTime();
    }

    @Override
    public ShiftTimeBucketPropertyEnum getShiftTimeBucketProperty() {
        return timeBucket.getShiftTimeBucketProperty();
    }

    @Override
    public TimeBucketPositionEnum getTimeBucketPosition() {
        return timeBucket.getTimeBucketPosition();
    }

    @Override
    public AttendanceBillTag getAttendanceBillTag() {
        return timeBucket.getAttendanceBillTag();
    }

    public String getAbsenceBillState() {
        return timeBucket.getAbsenceBillState();
    }

    public String getTravelBillState() {
        return timeBucket.getTravelBillState();
    }

    public TimePointSource getStartTimePointSource() {
        return timeBucket.getStartTimePointSource();
    }

    public TimePointSource getEndTimePointSource() {
        return timeBucket.getEndTimePointSource();
    }

    public Long getShiftTimeBucketSeqId() {
        return timeBucket.getShiftTimeBucketSeqId();
    }

    @Override
    public String getPunchCardTag() {
        return timeBucket.getPunchCardTag();
    }

    public String getAttendanceStatuses() {
        return timeBucket.getAttendanceStatuses();
    }

    @Override
    public ShiftSpec getShiftSpec() {
        return timeBucket.getShiftSpec();
    }

    public LocalDate getShiftDate() {
        return timeBucket.getShiftDate();
    }

    @Override
    public DateType getDateType() {
        return timeBucket.getDateType();
    }

    @Override
    public DateAttribute getDateAttribute() {
        return timeBucket.getDateAttribute();
    }

    public List<String> getTimeBucketLabelList() {
        return timeBucket.getTimeBucketLabelList();
    }

    public <R> R getMatchedRule(Class<R> ruleClass) {
        return timeBucket.getMatchedRule(ruleClass);
    }

    /**
     * True when one of the bucket's item instances is of the item with this number.
     */
    public boolean containsAttItemNumber(String number) {
        // Reads the node's inherited item instances, not the bucket. Instances with no spec are
        // skipped, and an empty list gives false. For example, instances numbered A and B with
        // number "B" give true. A null number throws once any instance has a spec.
        return getAttItemInstances().stream()
                .anyMatch(instance -> instance.getAttItemSpec() != null
                        && number.equals(instance.getAttItemSpec().getNumber()));
    }
}
