/*
 * Default extension point for initialising custom configuration data, doing nothing.
 */
package kd.wtc.wtes.business.service.impl;

import kd.sdk.wtc.wtes.business.tie.init.configmix.TieConfigMixInitExtPlugin;
import kd.sdk.wtc.wtes.business.tie.init.configmix.TieConfigMixQueryEventArgs;

/**
 * 自定义配置项数据初始化扩展点的默认实现，不做任何处理
 */
public class ConfigMixInitExtPluginDefault implements TieConfigMixInitExtPlugin {

    /**
     * Leaves the query event unchanged.
     */
    @Override
    public void onQuery(TieConfigMixQueryEventArgs event) {
    }

}
