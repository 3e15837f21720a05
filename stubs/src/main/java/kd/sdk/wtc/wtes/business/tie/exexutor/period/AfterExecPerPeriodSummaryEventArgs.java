/* Stand-in for the extension SDK (kd.sdk.wtc): event after the period summary: current item values in, values to add per period out (same carrier as AfterDoEvaluateEventArgs). */
package kd.sdk.wtc.wtes.business.tie.exexutor.period;

import java.util.List;
import java.util.Map;

import kd.sdk.wtc.wtes.business.tie.core.chain.period.TieAttPeriodContextExt;
import kd.sdk.wtc.wtes.business.tie.model.attitem.PeriodAttItemInstanceExt;

public class AfterExecPerPeriodSummaryEventArgs extends AfterDoEvaluateEventArgs {

    public AfterExecPerPeriodSummaryEventArgs(TieAttPeriodContextExt context, Map<Long, List<PeriodAttItemInstanceExt>> attItemInfoInputMap) {
        super(context, attItemInfoInputMap);
    }
}
