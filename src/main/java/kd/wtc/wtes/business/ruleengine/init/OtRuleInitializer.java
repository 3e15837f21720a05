/*
 * Loads overtime rules (wtp_overworkrule) for the request window; each rule becomes a timeline of
 * its versions, built by OtCalcHelper.
 */
package kd.wtc.wtes.business.ruleengine.init;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.business.timeseq.TimeSeqAvailableBo;
import kd.wtc.wtes.business.core.init.InitParam;
import kd.wtc.wtes.business.executor.common.InitHelper;
import kd.wtc.wtes.business.executor.rlotcal.OtCalcHelper;
import kd.wtc.wtes.business.model.rlotcal.OtRulePackage;

/**
 * Holds no state; each call reads only its arguments.
 */
public class OtRuleInitializer implements IRuleInitializer {

    @Override
    public Map<Long, TimeSeqAvailableBo<OtRulePackage>> initRule(Set<Long> ruleIds, InitParam initRequest) {
        // There is no empty-set guard here, so even an empty id set reaches
        // InitHelper.getHisDyArr, and ruleIds must not be null because its size also sizes the
        // result map.
        DynamicObject[] ruleHis = InitHelper.getHisDyArr("wtp_overworkrule", ruleIds, initRequest.getStartDate(), initRequest.getEndDate());
        Map<Long, TimeSeqAvailableBo<OtRulePackage>> result = new HashMap<>(ruleIds.size());
        // Versions are grouped by boid, which becomes the result key. For example, two versions of
        // rule 7 valid in the window form one list and one timeline under key 7. A requested rule
        // with no row in the window gets no key at all.
        Arrays.stream(ruleHis).collect(Collectors.groupingBy(rule -> rule.getLong("boid"))).forEach((boid, versions) ->
                result.put(boid, new TimeSeqAvailableBo<>(OtCalcHelper.getRuleList(versions))));
        // A mutable HashMap is returned directly to the caller.
        return result;
    }
}
