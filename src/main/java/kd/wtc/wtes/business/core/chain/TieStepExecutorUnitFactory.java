/*
 * Makes the evaluation unit of a step from its config.
 */
package kd.wtc.wtes.business.core.chain;

import kd.wtc.wtes.business.core.datanode.ITieDataNode;
import kd.wtc.wtes.business.core.scheme.TieStepConfig;

public interface TieStepExecutorUnitFactory<T extends ITieDataNode<T>> {

    TieStepExecutorUnit<T> create(TieStepConfig stepConfig);
}
