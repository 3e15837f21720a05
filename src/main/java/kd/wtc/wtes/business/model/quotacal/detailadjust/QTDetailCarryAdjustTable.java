/*
 * The approved carry-down adjustments of a run ("QT_DETAIL_CARRY_AJ" init parameter) by
 * attendance file.
 */
package kd.wtc.wtes.business.model.quotacal.detailadjust;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class QTDetailCarryAdjustTable {

    private Map<Long, List<QTDetailCarryAdjust>> qtDetailCarryAdjustMap  = Collections.emptyMap();

    public void setQtDetailCarryAdjustMap (Map<Long, List<QTDetailCarryAdjust>> qtDetailCarryAdjustMap ) {
        this.qtDetailCarryAdjustMap  = qtDetailCarryAdjustMap ;
    }
}
