/*
 * The daily counterpart of QTTieProviderConfig: binds the daily formula scene's data providers to
 * their preset unique codes, keyed as scene code, '$', code. The bill providers hand the formula
 * the person's overtime, leave and business trip bill buckets through TieProviderBillService,
 * which reads the chain context the formula evaluator puts under "context". The accumulation
 * provider hands an accumulation code the day's accumulator of its item (ACCMT_INIT).
 */
package kd.wtc.wtes.business.executor.formula.provider;

import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.hr.hbp.common.util.concurrent.NullableConcurrentHashMap;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtes.business.executor.formula.provider.service.TieProviderBillService;
import kd.wtc.wtes.business.std.chain.TieContextStd;
import kd.wtc.wtes.business.util.ContextUtil;
import kd.wtc.wtp.business.formula.FormulaCalcUtils;
import kd.wtc.wtp.business.formula.adapt.provider.DataProvider;
import kd.wtc.wtp.business.formula.adapt.provider.SceneEnum;

/**
 * 公式引擎-日明细，数据提供者配置集合
 */
public class TieProviderConfig extends SysPreSetUniqueCodeConstant {

    private final Map<String, DataProvider> providerMap = new NullableConcurrentHashMap<>(16);

    private final TieProviderBillService billService = new TieProviderBillService();

    public void bindProvider(String key, DataProvider provider) {
        providerMap.put(SceneEnum.ATTRECORD.getCode() + '$' + key, provider);
    }

    public Map<String, DataProvider> initProvider() {
        bindProvider(UNIQUECODE_OT_BILL_BUCKET, new DataProvider() {
            @Override
            public <T> T getDataCustom(Map<String, Object> paramMap) {
                return (T) billService.getOTBillObjectArray(paramMap, LocaleString.DEFAULT_LANG);
            }
        });
        bindProvider(UNIQUECODE_VA_BILL_BUCKET, new DataProvider() {
            @Override
            public <T> T getDataCustom(Map<String, Object> paramMap) {
                return (T) billService.getVaBillObjectArray(paramMap, LocaleString.DEFAULT_LANG);
            }
        });
        bindProvider(UNIQUECODE_TL_BILL_BUCKET, new DataProvider() {
            @Override
            public <T> T getDataCustom(Map<String, Object> paramMap) {
                return (T) billService.getTLBillObjectArray(paramMap, LocaleString.DEFAULT_LANG);
            }
        });
        bindProvider(FormulaCalcUtils.ACCUMULATION_PREFIX, new DataProvider() {
            @Override
            public <T> T getDataCustom(Map<String, Object> paramMap) {
                TieContextStd context = (TieContextStd) paramMap.get("context");
                return (T) ContextUtil.getAccumulationInfo(context).getAccumulationEle(
                        context.getAttSubjectEntry().getAttFileBoid(),
                        WTCDateUtils.toDate(context.getChainDate(), context.getZoneId()),
                        FormulaCalcUtils.getAttItemBoIdByCode((String) paramMap.get("uniqueCode")));
            }
        });
        return providerMap;
    }
}
