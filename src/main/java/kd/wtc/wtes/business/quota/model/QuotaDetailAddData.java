/*
 * The approved manual quota additions of a run ("QT_ADD" init parameter), grouped by attendance
 * file and quota type. Built from the flat rows of the additions query, one model per entry row.
 */
package kd.wtc.wtes.business.quota.model;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import kd.bos.dataentity.entity.DynamicObject;

public class QuotaDetailAddData {

    private final Map<String, List<QuotaDetailAddModel>> modelMap = new HashMap<>(16);

    private QuotaDetailAddData() {
    }

    /**
     * Rows carry the columns id, isdpconvert and the entryentity fields quotatype.id,
     * attfilebase.boid, value, genestartdate, usestartdate and useenddate; null gives no models.
     */
    public static QuotaDetailAddData of(DynamicObject[] rows) {
        QuotaDetailAddData data = new QuotaDetailAddData();
        if (rows == null) {
            return data;
        }
        for (DynamicObject row : rows) {
            QuotaDetailAddModel model = new QuotaDetailAddModel();
            model.setId(row.getLong("id"));
            model.setAttFileBoId(row.getLong("entryentity.attfilebase.boid"));
            model.setQtTypeId(row.getLong("entryentity.quotatype.id"));
            BigDecimal value = row.getBigDecimal("entryentity.value");
            model.setValue(value == null ? BigDecimal.ZERO : value);
            model.setGeneStartDate(row.getDate("entryentity.genestartdate"));
            model.setUseStartDate(row.getDate("entryentity.usestartdate"));
            model.setUseEndDate(row.getDate("entryentity.useenddate"));
            model.setDpConvert(row.getBoolean("isdpconvert"));
            data.modelMap.computeIfAbsent(key(model.getAttFileBoId(), model.getQtTypeId()), k -> new ArrayList<>(4)).add(model);
        }
        return data;
    }

    /**
     * The additions of the given attendance file and quota type, in query order; a new list the
     * caller may change.
     */
    public List<QuotaDetailAddModel> getModelByBoidAndQuotaTypeId(long attFileBoId, Long qtTypeId) {
        List<QuotaDetailAddModel> models = modelMap.get(key(attFileBoId, qtTypeId));
        return models == null ? new ArrayList<>(Collections.emptyList()) : new ArrayList<>(models);
    }

    private static String key(long attFileBoId, Long qtTypeId) {
        return attFileBoId + "_" + qtTypeId;
    }
}
