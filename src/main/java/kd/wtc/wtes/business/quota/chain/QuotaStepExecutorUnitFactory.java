/*
 * Makes the evaluation unit of a quota step from its config.
 */
package kd.wtc.wtes.business.quota.chain;

import kd.wtc.wtes.business.core.scheme.TieStepConfig;
import kd.wtc.wtes.business.quota.datanode.IQuotaDataNode;

public interface QuotaStepExecutorUnitFactory<T extends IQuotaDataNode<T>> {

    QuotaStepExecutorUnit<T> create(TieStepConfig stepConfig);
}
