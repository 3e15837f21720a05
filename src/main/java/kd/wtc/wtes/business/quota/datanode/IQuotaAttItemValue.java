/*
 * A quota node view that carries one quota item instance and the calculation rule it matched.
 */
package kd.wtc.wtes.business.quota.datanode;

import kd.wtc.wtes.business.quota.model.QuotaAttItemInstance;

public interface IQuotaAttItemValue {

    QuotaAttItemInstance getAttItemInstance();

    <V> V getMatchedRule();
}
