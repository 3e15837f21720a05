/*
 * Loads the quota types named by the request's offset and registered type ids from cached
 * "wtp_qttype" data, turns each into a QuotaType, and returns them in a QuotaTypeTable keyed by id
 * under category "QT_TYPE". The name is stored as a plain string and, when the field is localized,
 * also as its text in the language from QTFormulaUtils.getLang().
 */
package kd.wtc.wtes.business.quota.init;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtes.business.quota.model.QuotaType;
import kd.wtc.wtes.business.quota.model.QuotaTypeTable;
import kd.wtc.wtes.common.util.CollectionUtils;
import kd.wtc.wtp.business.cumulate.formula.QTFormulaUtils;

/**
 * <h1>定额算法参数初始化：额度类型</h1>
 *
 */
public class TieInitQTTypeForQuota implements QuotaParamInitializer {

    /**
     * These are the only fields loaded, so any new field read in the loop below must be added here
     * too.
     */
    private static final String[] SELECTS = new String[]{"id", "name", "number", "specialtype"};

    @Override
    public QuotaInitParamResult init(QuotaInitParamRequest initRequest) throws QuotaParamInitException {
        // Offset ids come before registered ids; an id in both lists is fetched once and kept
        // once, because results are keyed by id.
        List<Long> qtTypeIds = Lists.newArrayListWithExpectedSize(16);
        List<Long> dyQtTypeIds = initRequest.getRequest().getDyQtTypeIds();
        if (!CollectionUtils.isEmpty(dyQtTypeIds)) {
            qtTypeIds.addAll(dyQtTypeIds);
        }
        List<Long> regQtTypeIds = initRequest.getRequest().getRegQtTypeIds();
        if (!CollectionUtils.isEmpty(regQtTypeIds)) {
            qtTypeIds.addAll(regQtTypeIds);
        }
        QFilter[] qFilters = new QFilter[]{new QFilter("id", "in", qtTypeIds)};
        Map<Long, QuotaType> map = new HashMap<>(qtTypeIds.size());
        Map<Object, DynamicObject> roundDyMap = BusinessDataServiceHelper.loadFromCache("wtp_qttype", String.join(",", SELECTS), qFilters);
        for (Map.Entry<Object, DynamicObject> entry : roundDyMap.entrySet()) {
            DynamicObject dy = entry.getValue();
            QuotaType quotaType = new QuotaType();
            quotaType.setName(dy.getString("name"));
            Object localeName = dy.get("name");
            // The language-specific name is set only when the loaded name is a locale string;
            // otherwise cnName keeps its default.
            if (localeName instanceof ILocaleString) {
                quotaType.setCnName(((ILocaleString) localeName).get(QTFormulaUtils.getLang().toString()));
            }
            quotaType.setNumber(dy.getString("number"));
            quotaType.setSpecialType(dy.getString("specialtype"));
            // Each type is keyed by its database id, which is how the table is later looked up.
            map.put(dy.getLong("id"), quotaType);
        }
        QuotaTypeTable quotaTypeTable = new QuotaTypeTable(map);
        return QuotaInitParamResult.success(quotaTypeTable);
    }

    @Override
    public String category() {
        return "QT_TYPE";
    }

}
