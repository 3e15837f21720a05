/*
 * The extension plugin proxies of a quota run ("QT_EXT_PLUGIN" init parameter), keyed by the
 * class name of the plugin interface.
 */
package kd.wtc.wtes.business.quota.model;

import java.util.Collections;
import java.util.Map;
import kd.wtc.wtbs.business.extplugin.WTCPluginProxy;

public class QuotaExtPluginHolder {

    @SuppressWarnings("rawtypes")
    private final Map<String, WTCPluginProxy> pluginMap;

    @SuppressWarnings("rawtypes")
    public QuotaExtPluginHolder(Map<String, WTCPluginProxy> pluginMap) {
        this.pluginMap = pluginMap == null ? Collections.emptyMap() : pluginMap;
    }

    /**
     * The proxy of the plugin interface with the given class name; null when none was set up.
     */
    @SuppressWarnings("rawtypes")
    public WTCPluginProxy getPlugin(String pluginName) {
        return pluginMap.get(pluginName);
    }
}
