/*
 * Exposes a data node whose core holds a QuotaAttItemValue, giving read access to its item
 * instance and a clone of the value.
 */
package kd.wtc.wtes.business.quota.datanode;

import kd.wtc.wtes.business.quota.model.QuotaAttItemInstance;
import kd.wtc.wtes.business.quota.std.QuotaDataNodeStd;

public class QuotaAttItemValueStd extends QuotaDataNodeStd implements IQuotaAttItemValue {
    private final QuotaAttItemValue quotaAttItemValue;

    public QuotaAttItemValueStd(QuotaDataNodeCore<QuotaDataNodeStd> dataNodeCore) {
        super(dataNodeCore);
        // The core's data must be a QuotaAttItemValue, or this cast throws ClassCastException.
        this.quotaAttItemValue = (QuotaAttItemValue) dataNodeCore.getData();
    }

    public QuotaAttItemValue unwrapAndCopy() {
        return this.quotaAttItemValue.clone();
    }

    @Override
    public QuotaAttItemInstance getAttItemInstance() {
        return this.quotaAttItemValue.getAttItemInstance();
    }
}
