/*
 * Loader of one rule type for the rule engine: given the rule ids a policy's results reference,
 * it returns each rule's versions valid in the request window, keyed by rule id, so that
 * evaluators can resolve a rule id the engine returns to the version valid on the chain date.
 */
package kd.wtc.wtes.business.ruleengine.init;

import java.util.Map;
import java.util.Set;

import kd.wtc.wtbs.business.timeseq.AbstractTimeSeqVersion;
import kd.wtc.wtbs.business.timeseq.TimeSeqBo;
import kd.wtc.wtes.business.core.init.InitParam;

public interface IRuleInitializer {

    Map<Long, ? extends TimeSeqBo<? extends AbstractTimeSeqVersion>> initRule(Set<Long> ruleIds, InitParam initRequest);
}
