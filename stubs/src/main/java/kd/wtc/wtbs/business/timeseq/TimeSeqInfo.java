/* Stand-in for the wtbs base module: identity and validity span of one time-sequence version (bid = business object, id/vid = version). */
package kd.wtc.wtbs.business.timeseq;

import java.time.LocalDate;

public interface TimeSeqInfo {

    /** Business-object id shared by all versions of one object. */
    long getBid();

    /** Version id. */
    long getId();

    /** Version id (same as getId). */
    long getVid();

    String getNumber();

    /** First day the version is in force. */
    LocalDate getBsed();

    /** Last day the version is in force; null means open-ended. */
    LocalDate getBlsed();

    /** Whether the version is in force on the date (bsed <= date <= blsed, null bounds open). */
    default boolean contains(LocalDate date) {
        if (date == null) {
            return false;
        }
        LocalDate start = getBsed();
        LocalDate end = getBlsed();
        return (start == null || !date.isBefore(start)) && (end == null || !date.isAfter(end));
    }

    /** Whether [start, end] overlaps the version's span (null arguments are open). */
    default boolean overlaps(LocalDate start, LocalDate end) {
        LocalDate bsed = getBsed();
        LocalDate blsed = getBlsed();
        boolean startsBeforeEnd = end == null || bsed == null || !bsed.isAfter(end);
        boolean endsAfterStart = start == null || blsed == null || !blsed.isBefore(start);
        return startsBeforeEnd && endsAfterStart;
    }
}
