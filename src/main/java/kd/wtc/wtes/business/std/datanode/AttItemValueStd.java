/*
 * Data node whose payload is an AttItemValue: read access to its item instance and matched rule,
 * and a copy of the value for callers that derive a new one.
 */
package kd.wtc.wtes.business.std.datanode;

import kd.wtc.wtes.business.core.datanode.TieDataNodeCore;
import kd.wtc.wtes.business.model.AttItemInstance;

public class AttItemValueStd extends TieDataNodeStd {

    private final AttItemValue attItemValue;

    public AttItemValueStd(TieDataNodeCore<TieDataNodeStd> dataNodeCore) {
        super(dataNodeCore);
        this.attItemValue = (AttItemValue) dataNodeCore.getData();
    }

    public AttItemInstance getAttItemInstance() {
        return attItemValue.getAttItemInstance();
    }

    public Object getMatchedRule() {
        return attItemValue.getMatchedRule();
    }
}
