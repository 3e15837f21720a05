/* Stand-in for the extension SDK (kd.sdk.wtc): event after results of abnormal attendance files were cleaned. */
package kd.sdk.wtc.wtes.business.tie.persistent.clean;

import java.util.List;

import kd.sdk.wtc.wtes.business.tie.model.attfile.AttStateExt;
import kd.sdk.wtc.wtes.business.tie.model.init.TieRequestExt;

public class AfterCleanExDataEventArgs {
    private final List<AttStateExt> attStateExtList;
    private final TieRequestExt tieRequestExt;

    public AfterCleanExDataEventArgs(List<AttStateExt> attStateExtList, TieRequestExt tieRequestExt) {
        this.attStateExtList = attStateExtList;
        this.tieRequestExt = tieRequestExt;
    }

    /** The state of every attendance file that was read. */
    public List<AttStateExt> getAttStateExtList() {
        return attStateExtList;
    }

    public TieRequestExt getTieRequestExt() {
        return tieRequestExt;
    }
}
