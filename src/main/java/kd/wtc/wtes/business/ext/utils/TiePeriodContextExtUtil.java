/*
 * Wraps period-summary models in their extension views for plugins: the period context and a
 * person's attendance period.
 */
package kd.wtc.wtes.business.ext.utils;

import kd.sdk.wtc.wtes.business.tie.core.chain.period.TieAttPeriodContextExt;
import kd.sdk.wtc.wtes.business.tie.model.perattperiod.PerAttPeriodExt;
import kd.wtc.wtbs.common.model.period.PerAttPeriod;
import kd.wtc.wtes.business.attperiod.chain.TieAttPeriodContext;
import kd.wtc.wtes.business.ext.model.perattperiod.PerAttPeriodExtImpl;
import kd.wtc.wtes.business.ext.period.chain.TieAttPeriodContextExtImpl;

/**
 * Stateless static helpers. Both methods share one name and differ only by parameter type, so a
 * call with a bare null argument needs a cast to choose between them.
 */
public final class TiePeriodContextExtUtil {

    private TiePeriodContextExtUtil() {
    }

    /**
     * Always returns a new wrapper, even when the context is null; unlike the overload below, it
     * does not check for null.
     */
    public static TieAttPeriodContextExt getTieAttPeriodContextExt(TieAttPeriodContext tieAttPeriodContext) {
        return new TieAttPeriodContextExtImpl(tieAttPeriodContext);
    }

    /**
     * A null period gives null rather than a wrapper, so callers must check the result before use.
     */
    public static PerAttPeriodExt getTieAttPeriodContextExt(PerAttPeriod perAttPeriod) {
        return perAttPeriod == null ? null : new PerAttPeriodExtImpl(perAttPeriod);
    }
}
