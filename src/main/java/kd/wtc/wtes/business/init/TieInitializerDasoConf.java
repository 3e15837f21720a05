/*
 * Loads wtbd_dasoconf records that pass getQueryCondition and lets the config mix service build
 * DasoConfData from them. The service can add Long keys to the list passed in. If any keys are
 * added, the data is still returned, but as a partial result with a warning naming those keys;
 * otherwise it is returned as a full success.
 */
package kd.wtc.wtes.business.init;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.history.service.WTCCommonHisService;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.util.third.util.StringUtils;
import kd.wtc.wtes.business.core.TieMsgLevel;
import kd.wtc.wtes.business.core.init.InitParam;
import kd.wtc.wtes.business.core.init.InitParamResult;
import kd.wtc.wtes.business.core.init.TieParamInitException;
import kd.wtc.wtes.business.core.init.TieParamInitializer;
import kd.wtc.wtes.business.model.DasoConfData;
import kd.wtc.wtes.business.service.ConfigMixServiceImpl;
import kd.wtc.wtes.business.service.IConfigMixService;
import kd.wtc.wtes.business.std.TieMessageStd;
import kd.wtc.wtes.common.util.CollectionUtils;

/**
 * {@link kd.wtc.wtes.business.model.DasoConfData}的初始化
 * 
 *
 */
public class TieInitializerDasoConf implements TieParamInitializer {
	@Override
	public InitParamResult init(InitParam initRequest) throws TieParamInitException {
		DynamicObject[] dynamicObjects = new HRBaseServiceHelper("wtbd_dasoconf").loadDynamicObjectArray(getQueryCondition());
		IConfigMixService configMixService = WTCAppContextHelper.getBean(ConfigMixServiceImpl.class);
		List<Long> warnInfoList = new LinkedList<>();
		DasoConfData dasoConfData = configMixService.dasoConfData(Arrays.asList(dynamicObjects),warnInfoList);
		if (CollectionUtils.isNotEmpty(warnInfoList)){
			String warnInfo  = getWarnInfo(warnInfoList);
			return InitParamResult.partial(dasoConfData,new TieMessageStd(TieMsgLevel.WARNING,warnInfo));
		}
		return InitParamResult.success(dasoConfData);
	}


	/**
	 * Public and static so the filter can be reused without an instance. status must be C,
	 * datastatus must be one of the effective statuses from WTCCommonHisService, and
	 * iscurrentversion must be false.
	 */
	public static QFilter[] getQueryCondition() {
		List<String> usableDataStatusList = WTCCommonHisService.getEffectDataStatus();
		QFilter currentVersion = new QFilter("iscurrentversion", "=", Boolean.FALSE);
		QFilter statusFilter = new QFilter("status", "=", "C");
		QFilter dataStatusFilter = new QFilter("datastatus", "in", usableDataStatusList);
		return new QFilter[] { statusFilter, dataStatusFilter, currentVersion };
	}

	@Override
	public String category() {
		return "DASO_CONF";
	}


	/**
	 * Example: warn keys 3 and 7 produce "DasoConf happen exception, key:[3,7]".
	 */
	private String getWarnInfo(List<Long> warnInfoList){
		StringBuilder result=new StringBuilder("DasoConf");
		result.append(" happen exception, key:[").append(StringUtils.join(warnInfoList,",")).append("]");
		return result.toString();
	}
}
