/*
 * Builds one holder of extension-plugin proxies for a quota run and returns it as a successful
 * result under the category "QT_EXT_PLUGIN". WTCPluginProxyFactory creates one proxy for each of
 * six SDK plugin interfaces: quota generation, reference-date resolution, no-generation-date
 * resolution, parameter init, rule-engine input parameters and cycle-set init. Each proxy is
 * stored in a map keyed by its interface's fully qualified class name, so consumers of the holder
 * find a proxy by that name. The init request is never read, and every call builds a new map.
 */
package kd.wtc.wtes.business.quota.init;

import java.util.HashMap;
import java.util.Map;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.sdk.wtc.wtes.business.qte.executor.QteGenQTExtPlugin;
import kd.sdk.wtc.wtes.business.qte.gendate.QteNoGenDateResolutionExtPlugin;
import kd.sdk.wtc.wtes.business.qte.init.QteCycSetInitExtPlugin;
import kd.sdk.wtc.wtes.business.qte.init.QteParamInitExtPlugin;
import kd.sdk.wtc.wtes.business.qte.refdate.QteRefDateResolutionExtPlugin;
import kd.sdk.wtc.wtp.business.ruleengine.RuleEngineInputParamExtPlugin;
import kd.wtc.wtbs.business.extplugin.WTCPluginProxy;
import kd.wtc.wtbs.business.extplugin.WTCPluginProxyFactory;
import kd.wtc.wtes.business.quota.model.QuotaExtPluginHolder;

public class TieInitializerExtPluginForQuota implements QuotaParamInitializer {

    private static final Log logger = LogFactory.getLog(TieInitializerExtPluginForQuota.class);

    @Override
    public QuotaInitParamResult init(QuotaInitParamRequest initRequest) throws QuotaParamInitException {
        // Each key is Class.getName() of the plugin interface, which matches the class-name string
        // passed to the factory for the same proxy, so a lookup by either spelling finds the
        // entry.
        Map<String, WTCPluginProxy> pluginHolder = new HashMap<String, WTCPluginProxy>(16);
        // The first three proxies use the four-argument factory overload with null first and last
        // arguments. The last three use the two-argument overload taking only the interface and
        // its name.
        WTCPluginProxy<QteGenQTExtPlugin> instance =
            WTCPluginProxyFactory.create(null, QteGenQTExtPlugin.class, "kd.sdk.wtc.wtes.business.qte.executor.QteGenQTExtPlugin", null);
        pluginHolder.put(QteGenQTExtPlugin.class.getName(), instance);
        WTCPluginProxy<QteRefDateResolutionExtPlugin> instance1 =
            WTCPluginProxyFactory.create(null, QteRefDateResolutionExtPlugin.class, "kd.sdk.wtc.wtes.business.qte.refdate.QteRefDateResolutionExtPlugin",
                null);
        pluginHolder.put(QteRefDateResolutionExtPlugin.class.getName(), instance1);
        WTCPluginProxy<QteNoGenDateResolutionExtPlugin> instance2 =
            WTCPluginProxyFactory.create(null, QteNoGenDateResolutionExtPlugin.class, "kd.sdk.wtc.wtes.business.qte.gendate.QteNoGenDateResolutionExtPlugin",
                null);
        pluginHolder.put(QteNoGenDateResolutionExtPlugin.class.getName(), instance2);
        WTCPluginProxy<QteParamInitExtPlugin> instance3 = WTCPluginProxyFactory.create(QteParamInitExtPlugin.class, "kd.sdk.wtc.wtes.business.qte.init.QteParamInitExtPlugin");
        pluginHolder.put(QteParamInitExtPlugin.class.getName(), instance3);
        // 假勤规则引擎输入参数动态插件
        WTCPluginProxy<RuleEngineInputParamExtPlugin> instance4 = WTCPluginProxyFactory.create(RuleEngineInputParamExtPlugin.class,
            "kd.sdk.wtc.wtp.business.ruleengine.RuleEngineInputParamExtPlugin");
        pluginHolder.put(RuleEngineInputParamExtPlugin.class.getName(), instance4);
        WTCPluginProxy<QteCycSetInitExtPlugin> instance5 =
            WTCPluginProxyFactory.create(QteCycSetInitExtPlugin.class, "kd.sdk.wtc.wtes.business.qte.init.QteCycSetInitExtPlugin");
        pluginHolder.put(QteCycSetInitExtPlugin.class.getName(), instance5);
        // This method builds no failure result itself, so every normal return is success.
        return QuotaInitParamResult.success(new QuotaExtPluginHolder(pluginHolder));
    }

    /**
     * This category string keeps this initializer's result apart from other QuotaParamInitializer
     * results, such as "QT_RUN_TIME_CACHE" from the run-time cache initializer.
     */
    @Override
    public String category() {
        return "QT_EXT_PLUGIN";
    }

}
