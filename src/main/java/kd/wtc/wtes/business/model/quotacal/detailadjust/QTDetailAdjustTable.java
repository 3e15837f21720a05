/*
 * The approved quota detail modifications of a run ("QT_DETAIL_ADJUST" init parameter) by
 * attendance file, and the departure-conversion flags set on details by detail id and by rule key.
 */
package kd.wtc.wtes.business.model.quotacal.detailadjust;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class QTDetailAdjustTable {

    private Map<Long, List<QTDetailAdjust>> qtDetailAdjustMap  = Collections.emptyMap();

    private Map<Long, Boolean> detailConvertById;

    private Map<String, Boolean> detailConvertByRule;

    public void setQtDetailAdjustMap (Map<Long, List<QTDetailAdjust>> qtDetailAdjustMap ) {
        this.qtDetailAdjustMap  = qtDetailAdjustMap ;
    }

    public Map<Long, Boolean> getDetailConvertById() {
        return detailConvertById;
    }

    public void setDetailConvertById(Map<Long, Boolean> detailConvertById) {
        this.detailConvertById = detailConvertById;
    }

    public Map<String, Boolean> getDetailConvertByRule() {
        return detailConvertByRule;
    }

    public void setDetailConvertByRule(Map<String, Boolean> detailConvertByRule) {
        this.detailConvertByRule = detailConvertByRule;
    }

    /**
     * The modifications of the given attendance file; an empty list when it has none.
     */
    public List<QTDetailAdjust> getQtDetailAdjustByBid(long attFileBoId) {
        List<QTDetailAdjust> adjusts = qtDetailAdjustMap == null ? null : qtDetailAdjustMap.get(attFileBoId);
        return adjusts == null ? Collections.emptyList() : adjusts;
    }
}
