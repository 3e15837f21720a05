/*
 * The quota types of a run by id ("QT_TYPE" init parameter).
 */
package kd.wtc.wtes.business.quota.model;

import java.util.Collections;
import java.util.Map;

public class QuotaTypeTable {

    private final Map<Long, QuotaType> quotaTypeMap;

    public QuotaTypeTable(Map<Long, QuotaType> quotaTypeMap) {
        this.quotaTypeMap = quotaTypeMap == null ? Collections.emptyMap() : quotaTypeMap;
    }

    /**
     * The type with the given id; null when it was not loaded.
     */
    public QuotaType getQuotaTypeById(Long id) {
        return id == null ? null : quotaTypeMap.get(id);
    }
}
