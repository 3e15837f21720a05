/*
 * The payload of a daily data node, as produced by an evaluator: a time bucket or an attendance
 * item value. It knows the nodes it was derived from, its attendance item instances, the rule it
 * was evaluated under and the configuration it matched.
 */
package kd.wtc.wtes.business.std.datanode;

import java.util.List;

import kd.wtc.wtes.business.model.AttItemInstance;
import kd.wtc.wtes.business.model.EvaluationRuleModel;

public interface TieDataNode {

    List<TieDataNodeStd> parentDataNodes();

    List<AttItemInstance> getAttItemInstances();

    EvaluationRuleModel getEvaluationRule();

    Object getMatchedRule();

    /**
     * Ids of the parent nodes, in parent order.
     */
    default long[] getParentIds() {
        List<TieDataNodeStd> parents = parentDataNodes();
        if (parents == null) {
            return new long[0];
        }
        return parents.stream().mapToLong(TieDataNodeStd::getId).toArray();
    }
}
