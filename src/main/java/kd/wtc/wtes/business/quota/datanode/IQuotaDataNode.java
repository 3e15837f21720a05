/*
 * A data node produced by a step of a quota chain: its id, the step that produced it, the ids of
 * the nodes it was derived from, and the core carrying its payload.
 */
package kd.wtc.wtes.business.quota.datanode;

import kd.wtc.wtes.business.core.scheme.TieStepIdentity;

public interface IQuotaDataNode<T extends IQuotaDataNode<T>> {

    long getId();

    TieStepIdentity getStepIdentity();

    long[] getParentIds();

    QuotaDataNodeCore<T> getDataNodeCore();
}
