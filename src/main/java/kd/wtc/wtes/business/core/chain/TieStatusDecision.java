/*
 * Turns the status of the executor at a given index into a TiePointer. Configured decisions, one
 * per executor index, apply only to an EXCLUSION; otherwise, and for indexes without a decision,
 * SUCCESS goes to NEXT, EXCLUSION to CONTINUE and anything else to ERROR.
 */
package kd.wtc.wtes.business.core.chain;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.wtc.wtes.business.core.TieStatus;
import kd.wtc.wtes.business.core.scheme.DecisionConfig;

public class TieStatusDecision {

    private final Map<Integer, TiePointer> decisionMap = new HashMap<>(16);

    /**
     * Replaces the decisions with the given list, indexed by position; null entries and entries
     * without a pointer keep the default mapping.
     */
    public void mackDecisionMap(List<DecisionConfig> decisionConfigs) {
        decisionMap.clear();
        if (decisionConfigs == null) {
            return;
        }
        for (int i = 0; i < decisionConfigs.size(); i++) {
            DecisionConfig decisionConfig = decisionConfigs.get(i);
            if (decisionConfig != null && decisionConfig.getTp() != null) {
                decisionMap.put(i, decisionConfig.getTp());
            }
        }
    }

    public TiePointer decide(int index, TieStatus status) {
        if (status == TieStatus.EXCLUSION && decisionMap.containsKey(index)) {
            return decisionMap.get(index);
        }
        if (status == TieStatus.SUCCESS) {
            return TiePointer.NEXT;
        }
        if (status == TieStatus.EXCLUSION) {
            return TiePointer.CONTINUE;
        }
        return TiePointer.ERROR;
    }
}
