/*
 * Loads the configuration combination of the run (plugin result or the preset wtbd_confcombin
 * record, with its data-source configurations) through ConfigMixServiceImpl.queryByCountry, for
 * the run's dates and nationality, under CONFIG_MIX.
 */
package kd.wtc.wtes.business.init;

import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtes.business.core.init.InitParam;
import kd.wtc.wtes.business.core.init.InitParamResult;
import kd.wtc.wtes.business.core.init.TieParamInitializer;
import kd.wtc.wtes.business.service.ConfigMixServiceImpl;
import kd.wtc.wtes.business.service.IConfigMixService;

/**
 * 配置组合初始化
 */
public class TieInitializerConfigMix implements TieParamInitializer {

    @Override
    public InitParamResult init(InitParam initRequest) {
        IConfigMixService configMixService = WTCAppContextHelper.getBean(ConfigMixServiceImpl.class);
        return InitParamResult.success(configMixService.queryByCountry(initRequest.getStartDate(),
                initRequest.getEndDate(), initRequest.getNationalityId()));
    }

    @Override
    public String category() {
        return "CONFIG_MIX";
    }
}
