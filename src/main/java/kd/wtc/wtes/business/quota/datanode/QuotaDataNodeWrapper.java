/*
 * Turns the core of a freshly produced quota node into the typed node the chain works with.
 */
package kd.wtc.wtes.business.quota.datanode;

public interface QuotaDataNodeWrapper<T extends IQuotaDataNode<T>> {

    T wrap(QuotaDataNodeCore<T> dataNodeCore);
}
