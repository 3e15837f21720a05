/* Stand-in for the wtbs base module: one version of a time-sequenced business object. */
package kd.wtc.wtbs.business.timeseq;

public interface TimeSeqVersion {

    /** Identity and validity span; null for an object that is not time-sequenced. */
    TimeSeqInfo getTimeSeqInfo();

    default long getBid() {
        TimeSeqInfo info = getTimeSeqInfo();
        return info == null ? 0L : info.getBid();
    }

    default long getId() {
        TimeSeqInfo info = getTimeSeqInfo();
        return info == null ? 0L : info.getId();
    }
}
