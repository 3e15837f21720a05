/*
 * Event handed to a customer daily step plugin: the day's context and the item values produced so
 * far in the chain, as extension views. The plugin puts the item values it produces into
 * getTieDataNodeExtList(), which starts empty; only those become the step's result.
 */
package kd.wtc.wtes.business.ext.model.daily;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.sdk.wtc.wtes.business.tie.core.chain.TieContextExt;
import kd.sdk.wtc.wtes.business.tie.exexutor.daily.ExecDailyEvaluatorEvent;
import kd.sdk.wtc.wtes.business.tie.model.attitem.AttItemInstanceExt;
import kd.wtc.wtes.business.ext.utils.ContextExtUtil;
import kd.wtc.wtes.business.std.chain.TieContextStd;
import kd.wtc.wtes.business.std.datanode.AttItemValue;

public class ExecDailyEvaluatorEventImpl implements ExecDailyEvaluatorEvent {

    private final TieContextExt tieContextExt;

    private final Map<Long, AttItemInstanceExt> curChainAttItemInstances;

    private final List<AttItemInstanceExt> tieDataNodeExtList = new ArrayList<>(16);

    public ExecDailyEvaluatorEventImpl(TieContextStd context, Map<Long, AttItemValue> curChainInstances) {
        this.tieContextExt = ContextExtUtil.getTieContextExt(context);
        this.curChainAttItemInstances = ContextExtUtil.convertToAttItemInstanceMap(curChainInstances);
    }

    public TieContextExt getTieContextExt() {
        return tieContextExt;
    }

    /**
     * Item values of the chain so far, keyed by item id.
     */
    public Map<Long, AttItemInstanceExt> getCurChainAttItemInstances() {
        return curChainAttItemInstances;
    }

    @Override
    public List<AttItemInstanceExt> getTieDataNodeExtList() {
        return tieDataNodeExtList;
    }
}
