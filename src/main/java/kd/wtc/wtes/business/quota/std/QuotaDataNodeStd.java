/*
 * The quota engine's data node: a read-only view of a node core whose payload is a QuotaDataNode
 * (usually a QuotaAttItemValue). It exposes the payload's item instances, parents, rules and
 * matched calculation rule, and whether the node is a leaf of its phase or of the whole chain;
 * callers that want to change a payload take a copy from the subclass.
 */
package kd.wtc.wtes.business.quota.std;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

import kd.wtc.wtes.business.core.scheme.TieStepIdentity;
import kd.wtc.wtes.business.model.AttItemSpec;
import kd.wtc.wtes.business.model.EvaluationRuleModel;
import kd.wtc.wtes.business.quota.datanode.IQuotaDataNode;
import kd.wtc.wtes.business.quota.datanode.QuotaDataNode;
import kd.wtc.wtes.business.quota.datanode.QuotaDataNodeCore;
import kd.wtc.wtes.business.quota.model.QuotaAttItemInstance;

public class QuotaDataNodeStd implements IQuotaDataNode<QuotaDataNodeStd> {

    private final QuotaDataNodeCore<QuotaDataNodeStd> dataNodeCore;

    public QuotaDataNodeStd(QuotaDataNodeCore<QuotaDataNodeStd> dataNodeCore) {
        this.dataNodeCore = dataNodeCore;
    }

    protected QuotaDataNode getData() {
        Object data = dataNodeCore.getData();
        return data instanceof QuotaDataNode ? (QuotaDataNode) data : null;
    }

    @Override
    public long getId() {
        return dataNodeCore.getId();
    }

    @Override
    public TieStepIdentity getStepIdentity() {
        return dataNodeCore.getStepIdentity();
    }

    @Override
    public QuotaDataNodeCore<QuotaDataNodeStd> getDataNodeCore() {
        return dataNodeCore;
    }

    @Override
    public long[] getParentIds() {
        QuotaDataNode data = getData();
        return data == null ? new long[0] : data.getParentIds();
    }

    public List<QuotaDataNodeStd> parentDataNodes() {
        QuotaDataNode data = getData();
        List<QuotaDataNodeStd> parents = data == null ? null : data.parentDataNodes();
        return parents == null ? Collections.emptyList() : parents;
    }

    public List<QuotaAttItemInstance> getAttItemInstances() {
        QuotaDataNode data = getData();
        List<QuotaAttItemInstance> instances = data == null ? null : data.getAttItemInstances();
        return instances == null ? Collections.emptyList() : instances;
    }

    public List<EvaluationRuleModel> getEvaluationRule() {
        QuotaDataNode data = getData();
        List<EvaluationRuleModel> rules = data == null ? null : data.getEvaluationRule();
        return rules == null ? Collections.emptyList() : rules;
    }

    /**
     * The calculation rule the payload matched, typed as the caller expects (usually QTCalRule).
     */
    public <V> V getMatchedRule() {
        QuotaDataNode data = getData();
        return data == null ? null : data.getMatchedRule();
    }

    /**
     * No node produced later in the chain was derived from this one.
     */
    public boolean isLeaf() {
        return dataNodeCore.isLeaf();
    }

    /**
     * No other node of the same phase was derived from this one.
     */
    public boolean isLeafInPhase() {
        return dataNodeCore.isLeafInPhase();
    }

    /**
     * True when one of the node's item instances is of the given item (same bid).
     */
    public boolean containsAttItem(AttItemSpec attItemSpec) {
        return getAttItemInstances().stream()
                .anyMatch(instance -> instance.getAttItemSpec() != null
                        && Objects.equals(instance.getAttItemSpec().getBid(), attItemSpec.getBid()));
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + getId() + "]";
    }
}
