/*
 * Makes a step's unit from the evaluator bean named by its step config; the unit hands the step
 * context to the evaluator as a TieContextStd. The account plan's extension point step is served
 * by the daily evaluator plugin bean of that name, wrapped in TieAttDailyEvaluatorExtProxy.
 */
package kd.wtc.wtes.business.core.chain;

import kd.sdk.wtc.wtes.business.tie.exexutor.daily.TieAttDailyEvaluatorExtPlugin;
import kd.wtc.wtbs.business.accountplan.AccountPlanBuryPointUtil;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtes.business.core.scheme.TieStepConfig;
import kd.wtc.wtes.business.executor.rldailyproxy.TieAttDailyEvaluatorExtProxy;
import kd.wtc.wtes.business.std.chain.TieContextStd;
import kd.wtc.wtes.business.std.chain.TieEvaluatorStd;
import kd.wtc.wtes.business.std.datanode.TieDataNodeStd;

public class TieStepExecutorUnitFactoryDefault implements TieStepExecutorUnitFactory<TieDataNodeStd> {

    @Override
    public TieStepExecutorUnit<TieDataNodeStd> create(TieStepConfig stepConfig) {
        TieEvaluatorStd evaluator = makeEvaluator(stepConfig);
        return context -> evaluator.doEvaluate(new TieContextStd(context));
    }

    protected TieEvaluatorStd makeEvaluator(TieStepConfig stepConfig) {
        if (WTCStringUtils.equals(stepConfig.getNumber(), AccountPlanBuryPointUtil.getPointStepNum(true))) {
            TieAttDailyEvaluatorExtPlugin plugin = (TieAttDailyEvaluatorExtPlugin) WTCAppContextHelper
                    .getBean(stepConfig.getEvaluatorName(), TieAttDailyEvaluatorExtPlugin.class);
            return new TieAttDailyEvaluatorExtProxy(plugin);
        }
        return WTCAppContextHelper.getBean(stepConfig.getEvaluatorName(), TieEvaluatorStd.class);
    }
}
