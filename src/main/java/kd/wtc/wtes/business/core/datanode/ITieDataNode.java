/*
 * A data node produced by a step of a chain: its id, the step that produced it, the ids of the
 * nodes it was derived from, and the core carrying its payload.
 */
package kd.wtc.wtes.business.core.datanode;

import kd.wtc.wtes.business.core.scheme.TieStepIdentity;

public interface ITieDataNode<T extends ITieDataNode<T>> {

    long getId();

    TieStepIdentity getStepIdentity();

    long[] getParentIds();

    TieDataNodeCore<T> getDataNodeCore();
}
