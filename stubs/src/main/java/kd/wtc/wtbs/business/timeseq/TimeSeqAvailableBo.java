/* Stand-in for the wtbs base module: the available versions of one business object, ordered by start date; unlike TimeSeqBo, gaps and overlaps are accepted. */
package kd.wtc.wtbs.business.timeseq;

import java.time.LocalDate;
import java.util.Collections;
import java.util.List;

public class TimeSeqAvailableBo<T extends TimeSeqVersion> extends TimeSeqBo<T> {

    private static final long serialVersionUID = 1L;

    public TimeSeqAvailableBo() {
        super(0L, Collections.<T>emptyList(), true);
    }

    public TimeSeqAvailableBo(List<T> versions) {
        super(0L, versions == null ? Collections.<T>emptyList()
                : Collections.unmodifiableList(TimeSeqBo.sortByStart(versions)), true);
    }

    /** A single available version. */
    public TimeSeqAvailableBo(T version) {
        super(0L, version == null ? Collections.<T>emptyList() : Collections.singletonList(version), true);
    }

    public static <T extends TimeSeqVersion> TimeSeqAvailableBo<T> ofMultiTimeSeq(List<T> versions) {
        return new TimeSeqAvailableBo<>(versions);
    }

    /** The version in force on the date (the latest-starting one when several are), or null. */
    @Override
    public T getVersionByDate(LocalDate date) {
        T found = null;
        for (T version : getVersions()) {
            if (TimeSeqBo.inForce(version, date)) {
                found = version;
            }
        }
        return found;
    }

    @Override
    public String toString() {
        return "TimeSeqAvailableBo{bid=" + getBid() + ", versions=" + getVersions().size() + '}';
    }
}
