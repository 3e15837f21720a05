/*
 * Loads attendance rules (wtp_attendrule) with their entries, custom durations and attendance
 * configs through AttPlanInitService.
 */
package kd.wtc.wtes.business.ruleengine.init;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

import kd.wtc.wtbs.business.timeseq.TimeSeqBo;
import kd.wtc.wtes.business.core.init.InitParam;
import kd.wtc.wtes.business.model.attconfig.AttRule;
import kd.wtc.wtes.business.service.attconfig.AttPlanInitService;

public class AttRuleInitializer implements IRuleInitializer {

    @Override
    public Map<Long, TimeSeqBo<AttRule>> initRule(Set<Long> ruleIds, InitParam initRequest) {
        // An empty id set returns an immutable empty map without calling the service.
        if (ruleIds.isEmpty()) {
            return Collections.emptyMap();
        }
        // Delegates the loading for the request's start and end dates and returns the service's
        // map as it comes.
        return AttPlanInitService.getInstance().buildRule(ruleIds, initRequest.getStartDate(), initRequest.getEndDate());
    }
}
