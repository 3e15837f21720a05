/*
 * Loads business-trip rules (wtp_tarvelrule) with their entries through TravelEntityUtils.
 */
package kd.wtc.wtes.business.ruleengine.init;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

import kd.wtc.wtbs.business.timeseq.TimeSeqBo;
import kd.wtc.wtes.business.core.init.InitParam;
import kd.wtc.wtes.business.model.rltl.TravelRule;
import kd.wtc.wtes.business.model.util.TravelEntityUtils;

/**
 * Holds no state; each call reads only its arguments.
 */
public class TravelRuleInitializer implements IRuleInitializer {

    @Override
    public Map<Long, TimeSeqBo<TravelRule>> initRule(Set<Long> ruleIds, InitParam initRequest) {
        // An empty id set returns an immutable empty map without any query; a null set would fail
        // on isEmpty.
        if (ruleIds.isEmpty()) {
            return Collections.emptyMap();
        }
        // The map built by TravelEntityUtils is returned unchanged, so its keys and versions are
        // decided there.
        return TravelEntityUtils.getTravelRuleTimeSeqBo(ruleIds, initRequest.getStartDate(), initRequest.getEndDate());
    }
}
