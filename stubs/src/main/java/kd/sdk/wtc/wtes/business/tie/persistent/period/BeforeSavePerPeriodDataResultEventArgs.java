/* Stand-in for the extension SDK (kd.sdk.wtc): event before attendance-period result rows are saved; plugins may change non-key fields. */
package kd.sdk.wtc.wtes.business.tie.persistent.period;

import java.util.List;

import kd.sdk.wtc.wtes.business.tie.core.chain.period.TieAttPeriodContextExt;
import kd.sdk.wtc.wtes.business.tie.persistent.utils.TieDataResultRelExt;

public class BeforeSavePerPeriodDataResultEventArgs {
    private final List<TieDataResultRelExt> tieDataResultRelExtList;
    private final TieAttPeriodContextExt context;

    public BeforeSavePerPeriodDataResultEventArgs(List<TieDataResultRelExt> tieDataResultRelExtList, TieAttPeriodContextExt context) {
        this.tieDataResultRelExtList = tieDataResultRelExtList;
        this.context = context;
    }

    /** Each main row with its detail rows. */
    public List<TieDataResultRelExt> getTieDataResultRelExtList() {
        return tieDataResultRelExtList;
    }

    public TieAttPeriodContextExt getContext() {
        return context;
    }
}
