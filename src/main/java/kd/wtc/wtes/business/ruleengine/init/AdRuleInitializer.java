/*
 * Loads supplementary-card rules (wtp_supplerule) for the request window; each rule version
 * carries its count settings, built by AdEntityUtils.getRule.
 */
package kd.wtc.wtes.business.ruleengine.init;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.business.timeseq.TimeSeqAvailableBo;
import kd.wtc.wtes.business.core.init.InitParam;
import kd.wtc.wtes.business.executor.common.InitHelper;
import kd.wtc.wtes.business.model.rlad.AdRulePackage;
import kd.wtc.wtes.business.model.util.AdEntityUtils;

public class AdRuleInitializer implements IRuleInitializer {

    @Override
    public Map<Long, TimeSeqAvailableBo<AdRulePackage>> initRule(Set<Long> ruleIds, InitParam initRequest) {
        // Loads the rule rows for the requested ids between the request's start and end dates.
        DynamicObject[] rules = InitHelper.getHisDyArr("wtp_supplerule", ruleIds, initRequest.getStartDate(), initRequest.getEndDate());
        // Groups the rows by boid so each rule keeps all its versions together; an id with no
        // loaded row gets no entry in the result.
        Map<Long, List<DynamicObject>> ruleHisMap = Arrays.stream(rules).collect(Collectors.groupingBy(rule -> rule.getLong("boid")));
        // Sized by the rules actually loaded, not by the ids asked for.
        Map<Long, TimeSeqAvailableBo<AdRulePackage>> result = new HashMap<>(ruleHisMap.size());
        for (Long ruleId : ruleHisMap.keySet()) {
            // getRule receives the whole grouped map and the id of the one rule it builds.
            result.put(ruleId, AdEntityUtils.getRule(ruleId, ruleHisMap));
        }
        return result;
    }
}
