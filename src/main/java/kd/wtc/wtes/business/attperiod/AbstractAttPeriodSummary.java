/*
 * Base of the period-summary steps (sum, formula, increase/decrease, trim, reset, move, plugin
 * proxy): holds the identity of the scheme step the evaluator runs as, set by the period callback
 * before each step and read by steps that record or look up per-step results.
 */
package kd.wtc.wtes.business.attperiod;

import kd.wtc.wtes.business.core.scheme.TieStepIdentity;

public abstract class AbstractAttPeriodSummary implements AttPeriodSummaryService {

    private TieStepIdentity tieStepIdentity;

    @Override
    public TieStepIdentity getTieStepIdentity() {
        return tieStepIdentity;
    }

    @Override
    public void setTieStepIdentity(TieStepIdentity tieStepIdentity) {
        this.tieStepIdentity = tieStepIdentity;
    }
}
