/*
 * The state behind a quota data node: id, producing step, payload object, the link parents set by
 * the record router, whether the node is a leaf of its phase and whether it is still a leaf of
 * the whole chain (no later node was derived from it). The step executor fills it; wrappers
 * expose it as a typed node.
 */
package kd.wtc.wtes.business.quota.datanode;

import java.util.Set;

import kd.wtc.wtes.business.core.scheme.TieStepIdentity;

public class QuotaDataNodeCore<T> {

    private final long id;

    private final TieStepIdentity stepIdentity;

    private final Object data;

    private Set<Long> linkParentIdSet;

    private boolean leafInPhase = true;

    private boolean leaf = true;

    public QuotaDataNodeCore(long id, TieStepIdentity stepIdentity, Object data) {
        this.id = id;
        this.stepIdentity = stepIdentity;
        this.data = data;
    }

    public long getId() {
        return id;
    }

    public TieStepIdentity getStepIdentity() {
        return stepIdentity;
    }

    public Object getData() {
        return data;
    }

    public Set<Long> getLinkParentIdSet() {
        return linkParentIdSet;
    }

    public void setLinkParentIdSet(Set<Long> linkParentIdSet) {
        this.linkParentIdSet = linkParentIdSet;
    }

    public boolean isLeafInPhase() {
        return leafInPhase;
    }

    public void setLeafInPhase(boolean leafInPhase) {
        this.leafInPhase = leafInPhase;
    }

    public boolean isLeaf() {
        return leaf;
    }

    public void setLeaf(boolean leaf) {
        this.leaf = leaf;
    }
}
