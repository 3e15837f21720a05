/* Stand-in for the extension SDK (kd.sdk.wtc): event before daily result rows are saved; plugins may change non-key fields. */
package kd.sdk.wtc.wtes.business.tie.persistent.daily;

import java.util.List;

import kd.sdk.wtc.wtes.business.tie.core.chain.TieContentPersistentExt;
import kd.sdk.wtc.wtes.business.tie.persistent.utils.TieDataResultRelExt;

public class BeforeSaveDailyDataResultEventArgs {
    private final List<TieDataResultRelExt> tieDataResultRelExtList;
    private final TieContentPersistentExt context;

    public BeforeSaveDailyDataResultEventArgs(List<TieDataResultRelExt> tieDataResultRelExtList, TieContentPersistentExt context) {
        this.tieDataResultRelExtList = tieDataResultRelExtList;
        this.context = context;
    }

    /** Each main row with its detail rows. */
    public List<TieDataResultRelExt> getTieDataResultRelExtList() {
        return tieDataResultRelExtList;
    }

    public TieContentPersistentExt getContext() {
        return context;
    }
}
