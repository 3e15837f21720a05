/*
 * The valid record revisions of a set of persons in a range, split into daily revisions (one
 * entry per day) and period revisions.
 */
package kd.wtc.wtes.business.model.attrecordadjust;

import java.util.Collections;
import java.util.List;

/**
 * Built through with(). The builder writes directly into one instance and build() returns it as
 * is.
 */
public class AttRecordTrim {

    /**
     * Both lists default to immutable empty lists, so the AttRecordTrimData constructor's loop
     * over the period list works when a list was never set. Passing null to the builder makes that
     * loop throw NullPointerException.
     */
    private List<AttRecordAdjust> attDayRecordAdjustList = Collections.emptyList();

    private List<AttRecordAdjust> attPeriodRecordAdjustList = Collections.emptyList();

    private AttRecordTrim() {
    }

    public static Builder with() {
        return new Builder();
    }

    public List<AttRecordAdjust> getAttDayRecordAdjustList() {
        return attDayRecordAdjustList;
    }

    public List<AttRecordAdjust> getAttPeriodRecordAdjustList() {
        return attPeriodRecordAdjustList;
    }

    public static class Builder {

        private final AttRecordTrim trim = new AttRecordTrim();

        public Builder attDayRecordAdjustList(List<AttRecordAdjust> list) {
            trim.attDayRecordAdjustList = list;
            return this;
        }

        public Builder attPeriodRecordAdjustList(List<AttRecordAdjust> list) {
            trim.attPeriodRecordAdjustList = list;
            return this;
        }

        public AttRecordTrim build() {
            return trim;
        }
    }
}
