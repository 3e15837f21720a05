/*
 * Parses the stored condition JSON of every wtbd_daterange record into an AccessDto keyed by
 * basedataid. init fills the instance's map and returns that same map as its result, and
 * getConditionByBaseDateId reads from it, so lookups find entries only after init has run. The map
 * is never cleared, so repeated init calls add or overwrite entries but keep the rest.
 */
package kd.wtc.wtes.business.init;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.common.util.concurrent.NullableConcurrentHashMap;
import kd.wtc.wtes.business.core.TieEngineErrorCodes;
import kd.wtc.wtes.business.core.init.InitParam;
import kd.wtc.wtes.business.core.init.InitParamResult;
import kd.wtc.wtes.business.core.init.TieParamInitException;
import kd.wtc.wtes.business.core.init.TieParamInitializer;
import kd.wtc.wtes.business.model.access.AccessDto;
import kd.wtc.wtes.business.model.attconfig.AttRuleCal;
import kd.wtc.wtes.common.lang.WtesException;

/**
 * 日期范围条件{@link AccessDto}的初始化
 *
 */
public class TieInitializerDateRange implements TieParamInitializer {

	private static final Log LOG = LogFactory.getLog(AttRuleCal.class);

	/**
	 * Records with empty conditions are stored with a null value, so a null lookup can mean either
	 * no conditions or an unknown id.
	 */
	private final Map<Long, AccessDto> contidionMap =
			new NullableConcurrentHashMap<>(16);

	@Override
	public InitParamResult init(InitParam initRequest) throws TieParamInitException {

		// An empty filter array loads every record, read through the cache, with only the two
		// fields used below.
		Map<Object, DynamicObject> dynamicObjectsMap =BusinessDataServiceHelper.loadFromCache("wtbd_daterange",
				"basedataid" + "," + "conditions", new QFilter[] {});

		mappingBaseDateIdToConditions(dynamicObjectsMap);

		return  InitParamResult.success( contidionMap);
	}

	private void mappingBaseDateIdToConditions(Map<Object, DynamicObject> dynamicObjectsMap) {
		dynamicObjectsMap.values().forEach(dynamicObject ->{
			long basedataid = dynamicObject.getLong("basedataid");
			String conditions = dynamicObject.getString("conditions");
			AccessDto accessDto = null;
			if (HRStringUtils.isNotEmpty(conditions)) {
				try {
					accessDto =   SerializationUtils.fromJsonString(conditions,AccessDto.class);
				} catch (Exception e) {
					// Any parse failure stops the whole init with a parameter-validation
					// WtesException; entries already put stay in the map.
					LOG.warn("JsonProcessingException:",e.getMessage());
					throw new WtesException(TieEngineErrorCodes.getParamValidateErr(), new Object[]{"JsonProcessingException"});
				}
			}
			contidionMap.put(basedataid,accessDto);

		});

	}

	public AccessDto getConditionByBaseDateId(Long baseDateId){
		return contidionMap.get(baseDateId);
	}

	@Override
	public String category() {
		return "DATE_RANGE";
	}
}
