/*
 * Makes a fresh quota data package router for each line of the engine.
 */
package kd.wtc.wtes.business.quota.drouter;

import kd.wtc.wtes.business.quota.datanode.IQuotaDataNode;

public interface QuotaDataPackageRouterFactory<T extends IQuotaDataNode<T>> {

    QuotaDataPackageRouter<T> create();
}
