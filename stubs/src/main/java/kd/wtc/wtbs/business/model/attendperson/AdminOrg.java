/* Stand-in for the wtbs base module: one version of a administrative organisation (haos_adminorghr row). */
package kd.wtc.wtbs.business.model.attendperson;

import kd.wtc.wtbs.business.timeseq.AbstractTimeSeqVersion;
import kd.wtc.wtbs.business.timeseq.TimeSeqInfo;

public class AdminOrg extends AbstractTimeSeqVersion {
    private static final long serialVersionUID = 1L;
    private final String name;

    public AdminOrg(TimeSeqInfo timeSeqInfo, String name) {
        super(timeSeqInfo);
        this.name = name;
    }
}
