/*
 * The state behind a data node: id, producing step, payload object, the link parents set by the
 * record router, and whether the node is a leaf in its phase (no other node of the phase derives
 * from it). The step executor fills it; wrappers expose it as a typed node.
 */
package kd.wtc.wtes.business.core.datanode;

import java.util.Set;

import kd.wtc.wtes.business.core.scheme.TieStepIdentity;

public class TieDataNodeCore<T> {

    private long id;

    private TieStepIdentity stepIdentity;

    private Object data;

    private Set<Long> linkParentIdSet;

    private boolean leafInPhase = true;

    public TieDataNodeCore() {
    }

    public TieDataNodeCore(long id, TieStepIdentity stepIdentity, Object data) {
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

    public void setData(Object data) {
        this.data = data;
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
}
