/*
 * Loads increase/decrease rules (wtp_incdecrules) with their config versions through
 * IncrDecrEntityUtils.
 */
package kd.wtc.wtes.business.ruleengine.init;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

import kd.wtc.wtbs.business.timeseq.TimeSeqAvailableBo;
import kd.wtc.wtes.business.core.init.InitParam;
import kd.wtc.wtes.business.model.rlid.IncrDecrRule;
import kd.wtc.wtes.business.model.util.IncrDecrEntityUtils;

/**
 * Holds no state, so one instance can serve any number of calls; each call reads only its
 * arguments.
 */
public class IncrDecrRuleInitializer implements IRuleInitializer {

    @Override
    public Map<Long, TimeSeqAvailableBo<IncrDecrRule>> initRule(Set<Long> ruleIds, InitParam initRequest) {
        // An empty id set returns an immutable empty map without any query; the set must not be
        // null, since isEmpty is called on it directly.
        if (ruleIds.isEmpty()) {
            return Collections.emptyMap();
        }
        // The map built by IncrDecrEntityUtils is returned unchanged, so which rules get a key and
        // which versions they hold is decided there.
        return IncrDecrEntityUtils.getIncrDecrRuleTimeSeqBo(ruleIds, initRequest.getStartDate(), initRequest.getEndDate());
    }
}
