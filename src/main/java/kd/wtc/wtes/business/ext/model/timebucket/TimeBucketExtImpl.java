/*
 * Extension view of a calculation time bucket: its span, shift date, bucket property and
 * position, punch-card tag, labels and the bill tags in effect.
 */
package kd.wtc.wtes.business.ext.model.timebucket;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.List;

import kd.sdk.wtc.wtes.business.tie.model.timebucket.TimeBucketExt;
import kd.wtc.wtes.business.std.datanode.TimeBucketStd;

public class TimeBucketExtImpl implements TimeBucketExt {

    private final TimeBucketStd timeBucket;

    public TimeBucketExtImpl(TimeBucketStd timeBucket) {
        this.timeBucket = timeBucket;
    }

    public LocalDateTime getStartTime() {
        return timeBucket.getStartTime();
    }

    public LocalDateTime getEndTime() {
        return timeBucket.getEndTime();
    }

    public LocalDate getShiftDate() {
        return timeBucket.getShiftDate();
    }

    public String getShiftTimeBucketProperty() {
        return timeBucket.getShiftTimeBucketProperty() == null ? null : timeBucket.getShiftTimeBucketProperty().code;
    }

    public String getTimeBucketPosition() {
        return timeBucket.getTimeBucketPosition() == null ? null : timeBucket.getTimeBucketPosition().code;
    }

    public String getPunchCardTag() {
        return timeBucket.getPunchCardTag();
    }

    public List<String> getTimeBucketLabelList() {
        return timeBucket.getTimeBucketLabelList();
    }

    public List<String> getAttendanceBillTags() {
        return timeBucket.getAttendanceBillTag() == null ? null : timeBucket.getAttendanceBillTag().toNumberList();
    }
}
