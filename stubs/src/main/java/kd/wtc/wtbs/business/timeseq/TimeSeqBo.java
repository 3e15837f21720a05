/* Stand-in for the wtbs base module: all versions of one business object, non-overlapping and ordered by start date; answers which version is in force when. */
package kd.wtc.wtbs.business.timeseq;

import java.io.Serializable;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class TimeSeqBo<T extends TimeSeqVersion> implements Serializable {

    private static final long serialVersionUID = 1L;

    private static final TimeSeqBo<?> EMPTY = new TimeSeqBo<>(0L, Collections.emptyList(), true);

    private final long bid;
    private final List<T> versions;
    /** False for a business object with a single, undated version. */
    private final boolean timeSeq;

    protected TimeSeqBo(long bid, List<T> versions, boolean timeSeq) {
        this.bid = bid;
        this.versions = versions;
        this.timeSeq = timeSeq;
    }

    @SuppressWarnings("unchecked")
    public static <T extends TimeSeqVersion> TimeSeqBo<T> empty() {
        return (TimeSeqBo<T>) EMPTY;
    }

    /** A dated sequence; the versions must share one bid and must not overlap. */
    public static <T extends TimeSeqVersion> TimeSeqBo<T> ofMultiTimeSeq(List<T> versions) {
        if (versions == null || versions.isEmpty()) {
            return empty();
        }
        List<T> sorted = sortByStart(versions);
        long bid = sorted.get(0).getBid();
        T previous = null;
        for (T version : sorted) {
            TimeSeqInfo info = version.getTimeSeqInfo();
            if (info == null) {
                throw new IllegalArgumentException("version without time-sequence info in a dated sequence, bid " + bid);
            }
            if (version.getBid() != bid) {
                throw new IllegalArgumentException("versions of different business objects: " + bid + ", " + version.getBid());
            }
            if (previous != null) {
                LocalDate prevEnd = previous.getTimeSeqInfo().getBlsed();
                if (prevEnd == null || (info.getBsed() != null && !info.getBsed().isAfter(prevEnd))
                        || info.getBsed() == null) {
                    throw new IllegalArgumentException("overlapping versions of business object " + bid + ": "
                            + previous.getTimeSeqInfo() + ", " + info);
                }
            }
            previous = version;
        }
        return new TimeSeqBo<>(bid, Collections.unmodifiableList(sorted), true);
    }

    /** A business object that is not time-sequenced: its one version is in force on every date. */
    public static <T extends TimeSeqVersion> TimeSeqBo<T> ofNonTimeSeq(T version) {
        if (version == null) {
            return empty();
        }
        return new TimeSeqBo<>(version.getBid(), Collections.singletonList(version), false);
    }

    static <T extends TimeSeqVersion> List<T> sortByStart(List<T> versions) {
        List<T> sorted = new ArrayList<>(versions.size());
        for (T v : versions) {
            if (v != null) {
                sorted.add(v);
            }
        }
        sorted.sort(Comparator.comparing(v -> v.getTimeSeqInfo() == null ? null : v.getTimeSeqInfo().getBsed(),
                Comparator.nullsFirst(Comparator.naturalOrder())));
        return sorted;
    }

    static boolean inForce(TimeSeqVersion version, LocalDate date) {
        TimeSeqInfo info = version.getTimeSeqInfo();
        return info == null || info.contains(date);
    }

    static boolean inRange(TimeSeqVersion version, LocalDate start, LocalDate end) {
        TimeSeqInfo info = version.getTimeSeqInfo();
        return info == null || info.overlaps(start, end);
    }

    public long getBid() {
        return bid != 0L || versions.isEmpty() ? bid : versions.get(0).getBid();
    }

    public boolean isEmpty() {
        return versions.isEmpty();
    }

    /** All versions, oldest first (read-only). */
    public List<T> getVersions() {
        return versions;
    }

    /** The version in force on the date, or null. */
    public T getVersionByDate(LocalDate date) {
        if (!timeSeq) {
            return versions.isEmpty() ? null : versions.get(0);
        }
        for (T version : versions) {
            if (inForce(version, date)) {
                return version;
            }
        }
        return null;
    }

    /** The versions in force on at least one day of [start, end], oldest first. */
    public List<T> getVersionsBetweenDate(LocalDate start, LocalDate end) {
        List<T> result = new ArrayList<>();
        for (T version : versions) {
            if (!timeSeq || inRange(version, start, end)) {
                result.add(version);
            }
        }
        return result;
    }

    /** The business object's current shape: its latest version (the only one when undated). */
    public T getBoVersion() {
        return versions.isEmpty() ? null : versions.get(versions.size() - 1);
    }

    @Override
    public String toString() {
        return "TimeSeqBo{bid=" + bid + ", versions=" + versions.size() + '}';
    }
}
