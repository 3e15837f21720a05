/*
 * The evaluation behind one step, made by the step executor unit factory from the step config.
 */
package kd.wtc.wtes.business.core.chain;

import kd.wtc.wtes.business.core.datanode.ITieDataNode;

public interface TieStepExecutorUnit<T extends ITieDataNode<T>> {

    TieDataResult evaluate(TieContext<T> context);
}
