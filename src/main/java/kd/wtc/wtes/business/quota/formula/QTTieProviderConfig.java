/*
 * Builds the map from scene-prefixed keys to the DataProvider implementations that formulas call
 * to fetch quota values. Each provider casts the "qtFormulaContext" entry of its parameter map to
 * QTFormulaContext and returns one of its fields. The caller must therefore put a context, such as
 * one from QTFormulaContextHelper.genQTFormulaContext, under that key. initProvider registers
 * every provider on each call and returns this instance's live map.
 */
package kd.wtc.wtes.business.quota.formula;

import java.util.Map;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.concurrent.NullableConcurrentHashMap;
import kd.wtc.wtp.business.formula.adapt.provider.DataProvider;
import kd.wtc.wtp.business.formula.adapt.provider.SceneEnum;

/**
 * @Description 公式引擎-考勤，各种类型的数据提供者配置集合
 */
public class QTTieProviderConfig {
	private static final Log logger = LogFactory.getLog(QTTieProviderConfig.class);
	/**
	 * Binding a key that already exists replaces the earlier provider, because put overwrites it.
	 */
	private Map<String , DataProvider> PROVIDER_MAP = new NullableConcurrentHashMap<>(16);
	
	/**
	 * 添加检索数据的provider映射
	 * @param key
	 * @param provider 实现，DataProvider接口的实现类
	 */
	public void bindProvider(String key ,DataProvider provider) {
		this.PROVIDER_MAP.put(key, provider);
	}

	/**
	 * 初始化数据映射
	 * @return 返回绑定的数据映射
	 */
	public Map<String , DataProvider> initProvider() {
		// Every call rebinds all providers over the same keys. The returned map is this instance's
		// own field, so changes the caller makes to it affect later lookups.
		initQTProvider();
		return this.PROVIDER_MAP;
	}
	
	/**
	 * Turns a nullable Boolean into a flag string: only TRUE gives "Y", while FALSE and null both
	 * give "N".
	 */
	public static String booleanToStr(Boolean arg) {
		if(arg != null && arg.booleanValue()){
            return "Y";
		}
		return "N";
	}

	/**
	 * Keys are the scene code, then '$', then the key; for example, scene code C and key K give
	 * "C$K".
	 */
	public String genKeyWithScene (String key, SceneEnum sceneEnum) {
		return sceneEnum.getCode() + '$' + key;
	}

	
	// 初始化取值类
	private void initQTProvider() {

		// 取当前的明细
		bindProvider(genKeyWithScene("FM$A$A$3101_S", SceneEnum.QT_LINE), new DataProvider() {
			@Override
			public <T> T getDataCustom(Map<String, Object> paramMap) {
				// Each provider returns a context field unchanged. Because the cast to T is
				// unchecked, a caller that expects a different type only fails when it uses the
				// value.
				QTFormulaContext context = getQTFormulaContext(paramMap);
				return (T) context.getCurFormulaLineArr();
			}
		});

		// 取已有的旧明细
		bindProvider(genKeyWithScene("FM$A$A$3102_S", SceneEnum.QT_LINE), new DataProvider() {
			@Override
			public <T> T getDataCustom(Map<String, Object> paramMap) {
				QTFormulaContext context = getQTFormulaContext(paramMap);
				return (T) context.getCurOldFormulaLineArr();
			}
		});

		// The count is the length set by genQTFormulaContext, which is 0 when there were no
		// current lines.
		bindProvider(genKeyWithScene("FM$A$A$3103_S", SceneEnum.QT_LINE), new DataProvider() {
			@Override
			public <T> T getDataCustom(Map<String, Object> paramMap) {
				QTFormulaContext context = getQTFormulaContext(paramMap);
				return (T) context.getCurFormulaLineArrLen();
			}
		});

		bindProvider(genKeyWithScene("FM$A$A$3104_S", SceneEnum.QT_LINE), new DataProvider() {
			@Override
			public <T> T getDataCustom(Map<String, Object> paramMap) {
				QTFormulaContext context = getQTFormulaContext(paramMap);
				return (T) context.getQtTypeNameCN();
			}
		});


		bindProvider(genKeyWithScene("FM$A$A$3105_S", SceneEnum.QT_LINE), new DataProvider() {
			@Override
			public <T> T getDataCustom(Map<String, Object> paramMap) {
				QTFormulaContext context = getQTFormulaContext(paramMap);
				return (T) context.getQtTypeNumber();
			}
		});

		// The year is a String, and it is null when the cycle's assign type is neither A nor B.
		bindProvider(genKeyWithScene("FM$A$A$3106_S", SceneEnum.QT_LINE), new DataProvider() {
			@Override
			public <T> T getDataCustom(Map<String, Object> paramMap) {
				QTFormulaContext context = getQTFormulaContext(paramMap);
				return (T) context.getCurCycYear();
			}
		});

		bindProvider(genKeyWithScene("FM$A$A$3107_S", SceneEnum.QT_LINE), new DataProvider() {
			@Override
			public <T> T getDataCustom(Map<String, Object> paramMap) {
				QTFormulaContext context = getQTFormulaContext(paramMap);
				return (T) context.getCurCycIndex();
			}
		});

		bindProvider(genKeyWithScene("FM$A$A$3108_S", SceneEnum.QT_LINE), new DataProvider() {
			@Override
			public <T> T getDataCustom(Map<String, Object> paramMap) {
				QTFormulaContext context = getQTFormulaContext(paramMap);
				return (T) context.getCurCycStartDate();
			}
		});


		bindProvider(genKeyWithScene("FM$A$A$3109_S", SceneEnum.QT_LINE), new DataProvider() {
			@Override
			public <T> T getDataCustom(Map<String, Object> paramMap) {
				QTFormulaContext context = getQTFormulaContext(paramMap);
				return (T) context.getCurCycEndDate();
			}
		});

		// genQTFormulaContext does not set the preceding-cycle values when the cycle has no
		// predecessor. These providers then return whatever QTFormulaContext holds by default.
		bindProvider(genKeyWithScene("FM$A$A$3201_S", SceneEnum.QT_LINE), new DataProvider() {
			@Override
			public <T> T getDataCustom(Map<String, Object> paramMap) {
				QTFormulaContext context = getQTFormulaContext(paramMap);
				return (T) context.getPreFormulaLineArr();
			}
		});

		bindProvider(genKeyWithScene("FM$A$A$3202_S", SceneEnum.QT_LINE), new DataProvider() {
			@Override
			public <T> T getDataCustom(Map<String, Object> paramMap) {
				QTFormulaContext context = getQTFormulaContext(paramMap);
				return (T) context.getPreFormulaLineArrLen();
			}
		});
		bindProvider(genKeyWithScene("FM$A$A$3203_S", SceneEnum.QT_LINE), new DataProvider() {
			@Override
			public <T> T getDataCustom(Map<String, Object> paramMap) {
				QTFormulaContext context = getQTFormulaContext(paramMap);
				return (T) context.getPreCycYear();
			}
		});
		bindProvider(genKeyWithScene("FM$A$A$3204_S", SceneEnum.QT_LINE), new DataProvider() {
			@Override
			public <T> T getDataCustom(Map<String, Object> paramMap) {
				QTFormulaContext context = getQTFormulaContext(paramMap);
				return (T) context.getPreCycIndex();
			}
		});
		bindProvider(genKeyWithScene("FM$A$A$3205_S", SceneEnum.QT_LINE), new DataProvider() {
			@Override
			public <T> T getDataCustom(Map<String, Object> paramMap) {
				QTFormulaContext context = getQTFormulaContext(paramMap);
				return (T) context.getPreCycStartDate();
			}
		});
		bindProvider(genKeyWithScene("FM$A$A$3206_S", SceneEnum.QT_LINE), new DataProvider() {
			@Override
			public <T> T getDataCustom(Map<String, Object> paramMap) {
				QTFormulaContext context = getQTFormulaContext(paramMap);
				return (T) context.getPreCycEndDate();
			}
		});
		// Boolean flags pass through booleanToStr, so formulas receive "Y" or "N", and a null flag
		// reads as "N".
		bindProvider(genKeyWithScene("FM$A$A$3301_S", SceneEnum.QT_LINE), new DataProvider() {
			@Override
			public <T> T getDataCustom(Map<String, Object> paramMap) {
				QTFormulaContext context = getQTFormulaContext(paramMap);
				return (T) booleanToStr(context.getCrossOrg());
			}
		});
		bindProvider(genKeyWithScene("FM$A$A$3302_S", SceneEnum.QT_LINE), new DataProvider() {
			@Override
			public <T> T getDataCustom(Map<String, Object> paramMap) {
				QTFormulaContext context = getQTFormulaContext(paramMap);
				// This array is filled only when the context is cross-org.
				return (T) context.getCrossOrgBeforeResultLine();
			}
		});
		bindProvider(genKeyWithScene("FM$A$A$3401_S", SceneEnum.QT_LINE), new DataProvider() {
			@Override
			public <T> T getDataCustom(Map<String, Object> paramMap) {
				QTFormulaContext context = getQTFormulaContext(paramMap);
				// The affiliate admin org flag, array and count all come from
				// initByCrossAffiliateAdminOrgArr in QTFormulaContext.
				return (T) booleanToStr(context.getCrossAffiliateAdminOrg());
			}
		});
		bindProvider(genKeyWithScene("FM$A$A$3402_S", SceneEnum.QT_LINE), new DataProvider() {
			@Override
			public <T> T getDataCustom(Map<String, Object> paramMap) {
				QTFormulaContext context = getQTFormulaContext(paramMap);
				return (T) context.getCrossAffiliateAdminOrgInfoArr();
			}
		});
		bindProvider(genKeyWithScene("FM$A$A$3403_S", SceneEnum.QT_LINE), new DataProvider() {
			@Override
			public <T> T getDataCustom(Map<String, Object> paramMap) {
				QTFormulaContext context = getQTFormulaContext(paramMap);
				return (T) context.getCrossAffiliateAdminOrgCnt();
			}
		});
	}

	/**
	 * Returns null when the map has no "qtFormulaContext" entry, and the calling provider then
	 * fails on its first getter call.
	 */
	private QTFormulaContext getQTFormulaContext(Map<String, Object> paramMap) {
		return (QTFormulaContext) paramMap.get("qtFormulaContext");
	}

}
