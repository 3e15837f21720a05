/*
 * Keeps the detail logic key of the default quota context but, when an extra dimension key is set,
 * rebuilds it with that value as the last component. Details for the same subject, quota type and
 * cycle can then be kept apart per extra dimension. With no extra dimension key, the parent's key
 * is returned as it is.
 */
package kd.wtc.wtes.business.quota.chain;

import kd.wtc.wtes.business.quota.datanode.IQuotaDataNode;
import kd.wtc.wtp.business.cumulate.trading.model.DetailLogicKey;

public class ParentalLeaveQuotaContextDefault<T extends IQuotaDataNode<T>> extends QuotaContextDefault<T> {
    private final String extraDimensionKey;

    public ParentalLeaveQuotaContextDefault(QuotaStepExecutor<T> stepExecutor, String extraDimensionKey) {
        super(stepExecutor);
        this.extraDimensionKey = extraDimensionKey;
    }

    @Override
    public DetailLogicKey getCurDetailLogicKey() {
        DetailLogicKey baseKey = super.getCurDetailLogicKey();
        // No base key means no current detail, so nothing is rebuilt.
        if (baseKey == null) {
            return null;
        }

        // 覆盖附加维度的值
        if (extraDimensionKey != null) {
            // The file, quota type, cycle id and cycle index are copied unchanged; only the extra
            // dimension is replaced.
            return new DetailLogicKey(baseKey.getAttFileBoId(), baseKey.getQtTypeId(), baseKey.getCycleId()
                    , baseKey.getCycleIndex(), extraDimensionKey);
        } else {
            return baseKey;
        }
    }

    public String getExtraDimensionKey() {
        return extraDimensionKey;
    }
}
