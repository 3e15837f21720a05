/*
 * Makes a fresh data package router for each line of the engine.
 */
package kd.wtc.wtes.business.core.drouter;

import kd.wtc.wtes.business.core.datanode.ITieDataNode;

public interface DataPackageRouterFactory<T extends ITieDataNode<T>> {

    DataPackageRouter<T> create();
}
