/*
 * One version of an attendance rule (wtp_attendrule): its calendar algorithms (AttRuleCal), the
 * attendance config versions, the items that receive the should-attend day and hours, and
 * whether several algorithms may apply on one date. Built through create()...build().
 */
package kd.wtc.wtes.business.model.attconfig;

import java.util.Collections;
import java.util.List;

import kd.wtc.wtbs.business.timeseq.AbstractTimeSeqVersion;
import kd.wtc.wtbs.business.timeseq.TimeSeqBo;
import kd.wtc.wtbs.business.timeseq.TimeSeqInfo;

public class AttRule extends AbstractTimeSeqVersion {

    private TimeSeqInfo timeSeqInfo;

    /**
     * The empty default means a rule built without algorithms yields an empty list, never null.
     */
    private List<AttRuleCal> attRuleCal = Collections.emptyList();

    private TimeSeqBo<AttendConfig> attendConfigTimeSeqBo;

    /**
     * Bid of the item that receives the should-attend day. It is 0 when the builder was given null
     * or was never called.
     */
    private long shouldAttendDay;

    /**
     * Bid of the item that receives the should-attend hours, with the same 0 default as
     * shouldAttendDay.
     */
    private long shouldAttendHour;

    private boolean containOverTime;

    private boolean multiAllow;

    private AttRule() {
    }

    public static Builder create() {
        return new Builder(new AttRule());
    }

    @Override
    public TimeSeqInfo getTimeSeqInfo() {
        return timeSeqInfo;
    }

    public List<AttRuleCal> getAttRuleCal() {
        return attRuleCal;
    }

    public TimeSeqBo<AttendConfig> getAttendConfigTimeSeqBo() {
        return attendConfigTimeSeqBo;
    }

    public long getShouldAttendDay() {
        return shouldAttendDay;
    }

    public long getShouldAttendHour() {
        return shouldAttendHour;
    }

    public boolean isMultiAllow() {
        return multiAllow;
    }

    public static class Builder {

        private final AttRule attRule;

        protected Builder(AttRule attRule) {
            this.attRule = attRule;
        }

        public Builder setTimeSeqEntity(TimeSeqInfo timeSeqInfo) {
            attRule.timeSeqInfo = timeSeqInfo;
            return this;
        }

        /**
         * Despite its name, this sets the calendar algorithm list returned by getAttRuleCal, not
         * the attendance config series.
         */
        public Builder setAttendConfigs(List<AttRuleCal> attRuleCal) {
            attRule.attRuleCal = attRuleCal;
            return this;
        }

        public Builder setAttendConfigTimeSeqBo(TimeSeqBo<AttendConfig> attendConfigTimeSeqBo) {
            attRule.attendConfigTimeSeqBo = attendConfigTimeSeqBo;
            return this;
        }

        /**
         * Null maps to 0L, so the primitive field never fails on unboxing.
         */
        public Builder setShouldAttendDay(Long shouldAttendDay) {
            attRule.shouldAttendDay = shouldAttendDay == null ? 0L : shouldAttendDay;
            return this;
        }

        public Builder setShouldAttendHour(Long shouldAttendHour) {
            attRule.shouldAttendHour = shouldAttendHour == null ? 0L : shouldAttendHour;
            return this;
        }

        public Builder setContainOverTime(boolean containOverTime) {
            attRule.containOverTime = containOverTime;
            return this;
        }

        public Builder setMultiAllow(boolean multiAllow) {
            attRule.multiAllow = multiAllow;
            return this;
        }

        /**
         * Writes the id field inherited from the superclass; null becomes 0L.
         */
        public Builder setId(Long id) {
            attRule.id = id == null ? 0L : id;
            return this;
        }

        /**
         * Returns the single instance mutated by the setters above. Fields that were never set
         * keep their defaults: empty algorithm list, null config series, 0 and false.
         */
        public AttRule build() {
            return attRule;
        }
    }
}
