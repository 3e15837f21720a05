/*
 * Wraps a node core into the daily data node matching its payload: TimeBucketStd for a time
 * bucket, AttItemValueStd for an attendance item value, TieDataNodeStd otherwise.
 */
package kd.wtc.wtes.business.std.datanode;

import kd.wtc.wtes.business.core.datanode.TieDataNodeCore;
import kd.wtc.wtes.business.core.datanode.TieDataNodeWrapper;

public class TieDataNodeWrapperStd implements TieDataNodeWrapper<TieDataNodeStd> {

    @Override
    public TieDataNodeStd wrap(TieDataNodeCore<TieDataNodeStd> dataNodeCore) {
        Object data = dataNodeCore.getData();
        if (data instanceof TimeBucket) {
            return new TimeBucketStd(dataNodeCore);
        }
        if (data instanceof AttItemValue) {
            return new AttItemValueStd(dataNodeCore);
        }
        return new TieDataNodeStd(dataNodeCore);
    }
}
