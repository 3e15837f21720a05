/*
 * Wraps a filled node core into the engine's typed data node.
 */
package kd.wtc.wtes.business.core.datanode;

public interface TieDataNodeWrapper<T extends ITieDataNode<T>> {

    T wrap(TieDataNodeCore<T> dataNodeCore);
}
