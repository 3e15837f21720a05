/*
 * Makes a step's unit from the evaluator bean named by its step config; the unit hands the step
 * context to the evaluator as a TieContextStd. The account plan's extension point step is served
 * by the customer's daily evaluator plugin registered for that step (none: a null plugin, so the
 * step excludes itself), wrapped in TieAttDailyEvaluatorExtProxy.
 */
package kd.wtc.wtes.business.core.chain;

import java.util.List;

import kd.sdk.wtc.wtes.business.tie.exexutor.daily.TieAttDailyEvaluatorExtPlugin;
import kd.wtc.wtbs.business.accountplan.AccountPlanBuryPointUtil;
import kd.wtc.wtbs.business.extplugin.WTCPluginProxyFactory;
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
            List<TieAttDailyEvaluatorExtPlugin> plugins = WTCPluginProxyFactory
                    .create(TieAttDailyEvaluatorExtPlugin.class, stepConfig.getEvaluatorName()).getPlugins();
            return new TieAttDailyEvaluatorExtProxy(plugins.isEmpty() ? null : plugins.get(0));
        }
        return WTCAppContextHelper.getBean(stepConfig.getEvaluatorName(), TieEvaluatorStd.class);
    }
}
