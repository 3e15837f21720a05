/*
 * Loads leave rules (wtp_varule) with the base item sets (wtp_vabaseset) and deduction rules
 * (wtp_qtdeducrule) their calculation rows reference, all for the request window, and builds each
 * rule's versions through VaCalHelper.dealOneRule.
 */
package kd.wtc.wtes.business.ruleengine.init;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.business.timeseq.TimeSeqAvailableBo;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtes.business.core.init.InitParam;
import kd.wtc.wtes.business.executor.rlva.VaCalHelper;
import kd.wtc.wtes.business.model.rlva.VaRulePackage;

public class VaRuleInitializer implements IRuleInitializer {

    @Override
    public Map<Long, TimeSeqAvailableBo<VaRulePackage>> initRule(Set<Long> ruleIds, InitParam initRequest) {
        // The window is read once and reused for the rule load and both referenced config loads,
        // so all three cover the same dates.
        LocalDate startDate = initRequest.getStartDate();
        LocalDate endDate = initRequest.getEndDate();
        DynamicObject[] ruleHis = VaCalHelper.getHisDyArr("wtp_varule", ruleIds, startDate, endDate);
        // With no rule version in the window, the config lookups are skipped and an immutable
        // empty map is returned.
        if (ruleHis.length == 0) {
            return Collections.emptyMap();
        }
        // Groups the rule versions under their boid; these keys alone decide the result keys.
        Map<Long, List<DynamicObject>> ruleHisMap = groupByBoid(ruleHis);
        // Holds the config ids referenced by the loaded rule rows, keyed by field name. A field
        // with no ids may give null from get, and loadGrouped treats that as empty.
        Map<String, Set<Long>> f7IdMaps = VaCalHelper.getF7IdMaps(ruleHis);
        // Keys match the f7IdMaps keys, as AttFileVaPlanImpl passes them.
        Map<String, Map<Long, List<DynamicObject>>> f7Maps = new HashMap<>(4);
        f7Maps.put("vabasesetid", loadGrouped("wtp_vabaseset", f7IdMaps.get("vabasesetid"), startDate, endDate));
        f7Maps.put("deductrule", loadGrouped("wtp_qtdeducrule", f7IdMaps.get("deductrule"), startDate, endDate));
        // Holds one entry per rule that has version rows, so a requested id with no version in the
        // window is absent.
        Map<Long, TimeSeqAvailableBo<VaRulePackage>> result = new HashMap<>(ruleHisMap.size());
        for (Long ruleId : ruleHisMap.keySet()) {
            // dealOneRule receives the whole grouped map and both config maps, and picks this
            // rule's versions by ruleId.
            result.put(ruleId, VaCalHelper.dealOneRule(ruleHisMap, ruleId, f7Maps));
        }
        return result;
    }

    /**
     * Null or empty ids give an empty mutable map without a query, so f7Maps always holds a
     * non-null map under both keys.
     */
    private static Map<Long, List<DynamicObject>> loadGrouped(String entity, Set<Long> ids, LocalDate startDate, LocalDate endDate) {
        if (WTCCollections.isEmpty(ids)) {
            return new HashMap<>(0);
        }
        return groupByBoid(VaCalHelper.getHisDyArr(entity, ids, startDate, endDate));
    }

    /**
     * Within each list, rows keep the order of the loaded array.
     */
    private static Map<Long, List<DynamicObject>> groupByBoid(DynamicObject[] rows) {
        return Arrays.stream(rows).collect(Collectors.groupingBy(row -> row.getLong("boid")));
    }
}
