/*
 * The daily engine's data node: a read-only view of a node core whose payload is a TieDataNode
 * (time bucket or attendance item value). Subclasses expose the payload's own attributes; callers
 * that want to change a payload take a copy from the subclass.
 */
package kd.wtc.wtes.business.std.datanode;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

import kd.wtc.wtes.business.core.datanode.ITieDataNode;
import kd.wtc.wtes.business.core.datanode.TieDataNodeCore;
import kd.wtc.wtes.business.core.scheme.TieStepIdentity;
import kd.wtc.wtes.business.model.AttItemInstance;
import kd.wtc.wtes.business.model.AttItemSpec;
import kd.wtc.wtes.business.model.EvaluationRuleModel;

public class TieDataNodeStd implements ITieDataNode<TieDataNodeStd> {

    private final TieDataNodeCore<TieDataNodeStd> dataNodeCore;

    public TieDataNodeStd(TieDataNodeCore<TieDataNodeStd> dataNodeCore) {
        this.dataNodeCore = dataNodeCore;
    }

    protected TieDataNode getData() {
        Object data = dataNodeCore.getData();
        return data instanceof TieDataNode ? (TieDataNode) data : null;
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
    public TieDataNodeCore<TieDataNodeStd> getDataNodeCore() {
        return dataNodeCore;
    }

    @Override
    public long[] getParentIds() {
        TieDataNode data = getData();
        return data == null ? new long[0] : data.getParentIds();
    }

    public List<TieDataNodeStd> parentDataNodes() {
        TieDataNode data = getData();
        List<TieDataNodeStd> parents = data == null ? null : data.parentDataNodes();
        return parents == null ? Collections.emptyList() : parents;
    }

    public List<AttItemInstance> getAttItemInstances() {
        TieDataNode data = getData();
        List<AttItemInstance> instances = data == null ? null : data.getAttItemInstances();
        return instances == null ? Collections.emptyList() : instances;
    }

    public EvaluationRuleModel getEvaluationRule() {
        TieDataNode data = getData();
        return data == null ? null : data.getEvaluationRule();
    }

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

    public <N extends TieDataNodeStd> N castTo(Class<N> nodeClass) {
        return nodeClass.cast(this);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + getId() + "]";
    }
}
