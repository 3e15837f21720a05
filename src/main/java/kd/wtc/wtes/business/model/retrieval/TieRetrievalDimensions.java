/*
 * Collects retrieval rule match dimensions and indexes them by attendance file id and own date,
 * keeping at most one dimension per pair. When a later dimension arrives for a pair already
 * present, it replaces the earlier one in both the map and the ordered list. The list therefore
 * always mirrors the map's values, in arrival order.
 */
package kd.wtc.wtes.business.model.retrieval;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.hr.hbp.common.util.concurrent.NullableConcurrentHashMap;
import kd.wtc.wtbd.business.retrieval.service.RetrievalRuleMatchDimension;

public class TieRetrievalDimensions {

    private final List<RetrievalRuleMatchDimension> attfileDateDimensions = new ArrayList<>();

    private final Map<Long, Map<Date, RetrievalRuleMatchDimension>> attfileDateDimensionMap = new NullableConcurrentHashMap<>();

    public void addRetrievalDimensions(List<RetrievalRuleMatchDimension> dims) {
                // The whole batch is appended before deduplication runs. For example, adding A and
                // then B for the same file and date gives [A, B]. Removing A leaves [B], and the
                // map then holds B.
                attfileDateDimensions.addAll(dims);
        // init map
        for (RetrievalRuleMatchDimension dim : dims) {
            Map<Date, RetrievalRuleMatchDimension> dateMap = attfileDateDimensionMap.computeIfAbsent(dim.getAttFileBoId(), id -> new HashMap<>());
            RetrievalRuleMatchDimension old = dateMap.get(dim.getOwnDate());
            if (old != null) {
                // List.remove drops only the first element equal to the old dimension.
                attfileDateDimensions.remove(old);
            }
            dateMap.put(dim.getOwnDate(), dim);
        }
    }

    /**
     * Returns the live backing list, so callers' changes bypass the map index.
     */
    public List<RetrievalRuleMatchDimension> getRetrievalDimensions() {
        return attfileDateDimensions;
    }

    public RetrievalRuleMatchDimension getRetrievalDimension(Long attfileBoid, Date date) {
        // A null id or date yields null rather than an exception.
        if (attfileBoid == null || date == null) {
            return null;
        }
        Map<Date, RetrievalRuleMatchDimension> map = attfileDateDimensionMap.get(attfileBoid);
        if (map == null) {
            return null;
        }
        return map.get(date);
    }

    public Map<Long, Map<Date, RetrievalRuleMatchDimension>> getAllRetrievalDimensionMap() {
        // Only the outer level is read-only. The inner per-date maps are still the live mutable
        // ones.
        return Collections.unmodifiableMap(attfileDateDimensionMap);
    }

    public Map<Date, RetrievalRuleMatchDimension> getAttFileRetrievalDimensionMap(Long attfileBoid) {
        if (attfileBoid == null) {
            return null;
        }
        // An unknown file id yields an empty read-only map, while a null id yields null.
        return Collections.unmodifiableMap(attfileDateDimensionMap.getOrDefault(attfileBoid, new HashMap<>()));
    }
}
