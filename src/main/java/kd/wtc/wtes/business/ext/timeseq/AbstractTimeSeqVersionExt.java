/*
 * Base of the extension views of time-sequenced models: exposes the version's identity and
 * validity (business id, version id, number, effective and end dates) from its TimeSeqInfo.
 */
package kd.wtc.wtes.business.ext.timeseq;

import java.time.LocalDate;

import kd.wtc.wtbs.business.timeseq.TimeSeqInfo;

public abstract class AbstractTimeSeqVersionExt {

    private final TimeSeqInfo timeSeqInfo;

    protected AbstractTimeSeqVersionExt(TimeSeqInfo timeSeqInfo) {
        this.timeSeqInfo = timeSeqInfo;
    }

    public TimeSeqInfo getTimeSeqInfo() {
        return timeSeqInfo;
    }

    public long getBid() {
        return timeSeqInfo.getBid();
    }

    public long getVid() {
        return timeSeqInfo.getId();
    }

    public LocalDate getBsed() {
        return timeSeqInfo.getBsed();
    }

    public LocalDate getBlsed() {
        return timeSeqInfo.getBlsed();
    }
}
