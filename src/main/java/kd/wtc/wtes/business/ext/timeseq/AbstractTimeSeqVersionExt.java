/*
 * Base of the extension views of time-sequenced models: holds the version's TimeSeqInfo (the
 * SDK views declare no members in this build, so nothing is read from it).
 */
package kd.wtc.wtes.business.ext.timeseq;

import kd.wtc.wtbs.business.timeseq.TimeSeqInfo;

public abstract class AbstractTimeSeqVersionExt {

    private final TimeSeqInfo timeSeqInfo;

    protected AbstractTimeSeqVersionExt(TimeSeqInfo timeSeqInfo) {
        this.timeSeqInfo = timeSeqInfo;
    }

}
