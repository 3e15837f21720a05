/*
 * The evaluation behind one quota step, made by the step executor unit factory from the step
 * config.
 */
package kd.wtc.wtes.business.quota.chain;

import kd.wtc.wtes.business.quota.datanode.IQuotaDataNode;

public interface QuotaStepExecutorUnit<T extends IQuotaDataNode<T>> {

    QuotaDataResult evaluate(QuotaContext<T> context);
}
