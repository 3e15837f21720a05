/*
 * Makes a quota step's unit from the evaluator bean named by its step config; the unit hands the
 * step context to the evaluator as a QuotaContextStd.
 */
package kd.wtc.wtes.business.quota.chain;

import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtes.business.core.scheme.TieStepConfig;
import kd.wtc.wtes.business.quota.std.QuotaContextStd;
import kd.wtc.wtes.business.quota.std.QuotaDataNodeStd;
import kd.wtc.wtes.business.quota.std.QuotaEvaluatorStd;

public class QuotaStepExecutorUnitFactoryDefault implements QuotaStepExecutorUnitFactory<QuotaDataNodeStd> {

    @Override
    public QuotaStepExecutorUnit<QuotaDataNodeStd> create(TieStepConfig stepConfig) {
        QuotaEvaluatorStd evaluator = WTCAppContextHelper.getBean(stepConfig.getEvaluatorName(), QuotaEvaluatorStd.class);
        return context -> evaluator.doEvaluate(new QuotaContextStd(context));
    }
}
