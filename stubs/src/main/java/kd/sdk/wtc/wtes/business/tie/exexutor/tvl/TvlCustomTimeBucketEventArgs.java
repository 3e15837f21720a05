/* Stand-in for the extension SDK (kd.sdk.wtc): a trip time bucket offered to a plugin, which may map it to a custom item and time range. */
package kd.sdk.wtc.wtes.business.tie.exexutor.tvl;

import java.time.Duration;
import java.time.LocalDateTime;

public class TvlCustomTimeBucketEventArgs {
    private LocalDateTime startTime;
    private LocalDateTime endTime;
    private final boolean startDateIsHoliday;
    private final boolean endDateIsHoliday;
    private Long attItemId;
    private Long tbSecond;

    public TvlCustomTimeBucketEventArgs(LocalDateTime startTime, LocalDateTime endTime, boolean startDateIsHoliday,
                                        boolean endDateIsHoliday) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.startDateIsHoliday = startDateIsHoliday;
        this.endDateIsHoliday = endDateIsHoliday;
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

    public boolean isStartDateIsHoliday() {
        return startDateIsHoliday;
    }

    public boolean isEndDateIsHoliday() {
        return endDateIsHoliday;
    }

    /** The custom item; 0 or null means the bucket is not mapped. */
    public Long getAttItemId() {
        return attItemId;
    }

    public void setAttItemId(Long attItemId) {
        this.attItemId = attItemId;
    }

    /** Bucket length in seconds: the value set by the plugin, else the span from start to end (0 when open). */
    public Long getTbSecond() {
        if (tbSecond != null) {
            return tbSecond;
        }
        if (startTime == null || endTime == null) {
            return 0L;
        }
        return Duration.between(startTime, endTime).getSeconds();
    }

    public void setTbSecond(Long tbSecond) {
        this.tbSecond = tbSecond;
    }
}
