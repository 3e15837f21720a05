/* Stand-in for the extension SDK (kd.sdk.wtc): event after all attendance-period result rows of a task were saved. */
package kd.sdk.wtc.wtes.business.tie.persistent.period;

import java.util.List;

import kd.sdk.wtc.wtes.business.tie.core.chain.period.TieAttPeriodContextExt;
import kd.sdk.wtc.wtes.business.tie.persistent.utils.TieDataResultRelExt;

public class AfterSaveAllPerPeriodDataResultEventArgs {
    private final List<TieDataResultRelExt> tieDataResultRelExtList;
    private final TieAttPeriodContextExt context;

    public AfterSaveAllPerPeriodDataResultEventArgs(List<TieDataResultRelExt> tieDataResultRelExtList, TieAttPeriodContextExt context) {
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
