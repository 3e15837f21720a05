/*
 * Loads exception rules (wtp_exrule) and the exception configs they reference for the request
 * window; each rule becomes a timeline of its versions, built by ExCalHelper.
 */
package kd.wtc.wtes.business.ruleengine.init;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.business.timeseq.TimeSeqAvailableBo;
import kd.wtc.wtes.business.core.init.InitParam;
import kd.wtc.wtes.business.executor.rlex.ExCalHelper;
import kd.wtc.wtes.business.model.rlex.ExRulePackage;

public class ExRuleInitializer implements IRuleInitializer {

    @Override
    public Map<Long, TimeSeqAvailableBo<ExRulePackage>> initRule(Set<Long> ruleIds, InitParam initRequest) {
        LocalDate startDate = initRequest.getStartDate();
        LocalDate endDate = initRequest.getEndDate();
        // Loads the rule rows for the requested ids and the request window; they come first
        // because the configs below are looked up from these rows.
        DynamicObject[] ruleHis = ExCalHelper.getHisDyArr("wtp_exrule", ruleIds, startDate, endDate);
        // Maps the exception configs that the loaded rules reference, for the same window.
        Map<Long, List<DynamicObject>> configHisMap = ExCalHelper.getExConfMap(startDate, endDate, ruleHis);
        // Sized by the ids asked for, though only rules with loaded rows get an entry.
        Map<Long, TimeSeqAvailableBo<ExRulePackage>> result = new HashMap<>(ruleIds.size());
        // Each rule's rows become its version list, with the config map passed so the versions can
        // carry their configs, and are wrapped as one timeline per boid.
        Arrays.stream(ruleHis).collect(Collectors.groupingBy(rule -> rule.getLong("boid"))).forEach((boid, versions) ->
                result.put(boid, new TimeSeqAvailableBo<>(ExCalHelper.getExRuleHisList(versions, configHisMap))));
        return result;
    }
}
