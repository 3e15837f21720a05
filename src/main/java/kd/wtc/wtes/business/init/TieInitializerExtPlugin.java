/*
 * Creates one plugin proxy for each of seven extension interfaces and returns them together as the
 * successful result of this initializer. Each proxy is stored in a map under its interface's fully
 * qualified class name, so a later lookup by `SomeInterface.class.getName()` finds the matching
 * proxy. The method reads nothing from the request and keeps no state between calls, so every call
 * builds a new set of proxies.
 */
package kd.wtc.wtes.business.init;

import java.util.HashMap;
import java.util.Map;

import kd.sdk.wtc.wtes.business.tie.exexutor.att.TieExecAttendanceExtPlugin;
import kd.sdk.wtc.wtes.business.tie.exexutor.ex.TieExecExExtPlugin;
import kd.sdk.wtc.wtes.business.tie.exexutor.otcal.TieExecOvertimeExtPlugin;
import kd.sdk.wtc.wtes.business.tie.exexutor.tvl.TieExecBusinessTripExtPlugin;
import kd.sdk.wtc.wtes.business.tie.exexutor.tvl.TvlEvaluatorExtPlugin;
import kd.sdk.wtc.wtes.business.tie.exexutor.va.TieExecVacationExtPlugin;
import kd.sdk.wtc.wtp.business.ruleengine.RuleEngineInputParamExtPlugin;
import kd.wtc.wtbs.business.extplugin.WTCPluginProxy;
import kd.wtc.wtbs.business.extplugin.WTCPluginProxyFactory;
import kd.wtc.wtes.business.core.init.InitParam;
import kd.wtc.wtes.business.core.init.InitParamResult;
import kd.wtc.wtes.business.core.init.TieParamInitException;
import kd.wtc.wtes.business.core.init.TieParamInitializer;

public class TieInitializerExtPlugin implements TieParamInitializer {
    @Override
    public InitParamResult init(InitParam initRequest) throws TieParamInitException {
        // Each proxy is created from the interface class and that class's own fully qualified
        // name, and the same name is reused as its map key below, so every name stays paired with
        // its proxy.
        WTCPluginProxy<TvlEvaluatorExtPlugin> tvlPlugin = WTCPluginProxyFactory.create(TvlEvaluatorExtPlugin.class,TvlEvaluatorExtPlugin.class.getName());
        WTCPluginProxy<TieExecAttendanceExtPlugin> attEvaluatorPostExpPlugin = WTCPluginProxyFactory.create(TieExecAttendanceExtPlugin.class,TieExecAttendanceExtPlugin.class.getName());
        WTCPluginProxy<TieExecExExtPlugin> exChangeEvaluatorPostExtPlugin = WTCPluginProxyFactory.create(TieExecExExtPlugin.class,TieExecExExtPlugin.class.getName());
        WTCPluginProxy<TieExecBusinessTripExtPlugin> travelRoundPostExtPlugin = WTCPluginProxyFactory.create(TieExecBusinessTripExtPlugin.class,TieExecBusinessTripExtPlugin.class.getName());
        WTCPluginProxy<TieExecVacationExtPlugin> tieExecVacationExtPlugin = WTCPluginProxyFactory.create(TieExecVacationExtPlugin.class,TieExecVacationExtPlugin.class.getName());
        WTCPluginProxy<TieExecOvertimeExtPlugin> tieExecOvertimeExtPlugin = WTCPluginProxyFactory.create(TieExecOvertimeExtPlugin.class,TieExecOvertimeExtPlugin.class.getName());
        WTCPluginProxy<RuleEngineInputParamExtPlugin> inputParamExtPlugin = WTCPluginProxyFactory.create(RuleEngineInputParamExtPlugin.class,RuleEngineInputParamExtPlugin.class.getName());
        // All seven keys differ, so no put overwrites another; adding a plugin takes both a
        // `create` call and a `put` under the same class name, or the proxy is never published.
        Map<String, WTCPluginProxy<?>> pluginMap = new HashMap<>();
        pluginMap.put(TvlEvaluatorExtPlugin.class.getName(), tvlPlugin);
        pluginMap.put(TieExecAttendanceExtPlugin.class.getName(), attEvaluatorPostExpPlugin);
        pluginMap.put(TieExecExExtPlugin.class.getName(), exChangeEvaluatorPostExtPlugin);
        pluginMap.put(TieExecBusinessTripExtPlugin.class.getName(), travelRoundPostExtPlugin);
        pluginMap.put(TieExecVacationExtPlugin.class.getName(), tieExecVacationExtPlugin);
        pluginMap.put(TieExecOvertimeExtPlugin.class.getName(), tieExecOvertimeExtPlugin);
        pluginMap.put(RuleEngineInputParamExtPlugin.class.getName(), inputParamExtPlugin);
        // The whole map is the payload and no proxy is checked here, so whatever `create` returned
        // is passed on as it is.
        return InitParamResult.success(pluginMap);
    }

    @Override
    public String category() {
        // A fixed category key that this initializer reports alongside its result.
        return "EXT_PLUGIN";
    }
}
