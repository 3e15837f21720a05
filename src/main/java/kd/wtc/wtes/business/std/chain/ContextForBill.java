/*
 * Context for bill calculation that keeps the wrapped chain date on the begin date and moves it
 * one day later on every other date.
 */
package kd.wtc.wtes.business.std.chain;

import java.time.LocalDate;

import kd.wtc.wtes.business.core.chain.TieContext;
import kd.wtc.wtes.business.executor.rlra.util.RawTimeUtils;
import kd.wtc.wtes.business.std.datanode.TieDataNodeStd;

public class ContextForBill extends TieContextStd implements TieContext<TieDataNodeStd> {

    public ContextForBill(TieContext<TieDataNodeStd> context) {
        super(context);
    }

    @Override
    public LocalDate getChainDate(){
        return getCalculateDate(this);
    }

    /**
     * 获取节点日期，非起始日时顺延一天
     */
    private LocalDate getCalculateDate(TieContextStd context) {
        LocalDate calculateDate = super.getChainDate();
        boolean isBeginDate = RawTimeUtils.isBeginDate(context);
        // For example, a chain date of the 5th that is not the begin date becomes the 6th.
        if(!isBeginDate){
            calculateDate = calculateDate.plusDays(1);
        }
        return calculateDate;
    }

}
