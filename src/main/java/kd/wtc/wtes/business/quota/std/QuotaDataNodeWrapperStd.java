/*
 * Node wrapper of the quota engine: a core carrying a QuotaAttItemValue becomes a
 * QuotaAttItemValueStd, any other payload a plain QuotaDataNodeStd.
 */
package kd.wtc.wtes.business.quota.std;

import kd.wtc.wtes.business.quota.datanode.QuotaAttItemValue;
import kd.wtc.wtes.business.quota.datanode.QuotaAttItemValueStd;
import kd.wtc.wtes.business.quota.datanode.QuotaDataNodeCore;
import kd.wtc.wtes.business.quota.datanode.QuotaDataNodeWrapper;

public class QuotaDataNodeWrapperStd implements QuotaDataNodeWrapper<QuotaDataNodeStd> {

    @Override
    public QuotaDataNodeStd wrap(QuotaDataNodeCore<QuotaDataNodeStd> dataNodeCore) {
        if (dataNodeCore.getData() instanceof QuotaAttItemValue) {
            return new QuotaAttItemValueStd(dataNodeCore);
        }
        return new QuotaDataNodeStd(dataNodeCore);
    }
}
