/*
 * The payload of a quota data node as produced by an evaluator: its quota item instances, the
 * nodes it was derived from, the rules it was evaluated under and the calculation rule it matched.
 */
package kd.wtc.wtes.business.quota.datanode;

import java.util.List;

import kd.wtc.wtes.business.model.EvaluationRuleModel;
import kd.wtc.wtes.business.quota.model.QuotaAttItemInstance;
import kd.wtc.wtes.business.quota.std.QuotaDataNodeStd;

public interface QuotaDataNode {

    List<QuotaAttItemInstance> getAttItemInstances();

    List<QuotaDataNodeStd> parentDataNodes();

    List<EvaluationRuleModel> getEvaluationRule();

    /**
     * The calculation rule the value matched, typed as the caller expects (usually QTCalRule).
     */
    <V> V getMatchedRule();

    /**
     * Ids of the parent nodes, in parent order.
     */
    default long[] getParentIds() {
        List<QuotaDataNodeStd> parents = parentDataNodes();
        if (parents == null) {
            return new long[0];
        }
        return parents.stream().mapToLong(QuotaDataNodeStd::getId).toArray();
    }
}
