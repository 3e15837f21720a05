/* Stand-in for the wtbs base module: one version of a job (hbjm_jobhr row). */
package kd.wtc.wtbs.business.model.attendperson;

import kd.wtc.wtbs.business.timeseq.AbstractTimeSeqVersion;
import kd.wtc.wtbs.business.timeseq.TimeSeqInfo;

public class Job extends AbstractTimeSeqVersion {
    private static final long serialVersionUID = 1L;
    private final String name;

    public Job(TimeSeqInfo timeSeqInfo, String name) {
        super(timeSeqInfo);
        this.name = name;
    }
}
