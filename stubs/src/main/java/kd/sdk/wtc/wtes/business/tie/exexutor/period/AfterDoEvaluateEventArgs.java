/* Stand-in for the extension SDK (kd.sdk.wtc): event of a custom period summary step: current item values in, values to add per period out. */
package kd.sdk.wtc.wtes.business.tie.exexutor.period;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.sdk.wtc.wtes.business.tie.core.chain.period.TieAttPeriodContextExt;
import kd.sdk.wtc.wtes.business.tie.model.attitem.PeriodAttItemInstanceExt;
import kd.sdk.wtc.wtes.business.tie.model.perattperiod.PerAttPeriodExt;

public class AfterDoEvaluateEventArgs {
    private final TieAttPeriodContextExt context;
    private final Map<Long, List<PeriodAttItemInstanceExt>> attItemInfoInputMap;
    private Map<Long, List<PeriodAttItemInstanceExt>> attItemInfoMap = new HashMap<>();
    private List<PerAttPeriodExt> periods;

    /**
     * @param attItemInfoInputMap the current item values keyed by person attendance period id
     */
    public AfterDoEvaluateEventArgs(TieAttPeriodContextExt context, Map<Long, List<PeriodAttItemInstanceExt>> attItemInfoInputMap) {
        this.context = context;
        this.attItemInfoInputMap = attItemInfoInputMap;
    }

    public TieAttPeriodContextExt getContext() {
        return context;
    }

    public Map<Long, List<PeriodAttItemInstanceExt>> getAttItemInfoInputMap() {
        return attItemInfoInputMap;
    }

    /** Values the plugin wants added, keyed by person attendance period id; starts empty. */
    public Map<Long, List<PeriodAttItemInstanceExt>> getAttItemInfoMap() {
        return attItemInfoMap;
    }

    public void setAttItemInfoMap(Map<Long, List<PeriodAttItemInstanceExt>> attItemInfoMap) {
        this.attItemInfoMap = attItemInfoMap;
    }

    /** The periods of this run; returned values must belong to them. */
    public List<PerAttPeriodExt> getPeriods() {
        return periods;
    }

    public void setPeriods(List<PerAttPeriodExt> periods) {
        this.periods = periods;
    }
}
