/*
 * All attendance item specifications loaded for a run (init key ATT_ITEM_SPEC), by item bid,
 * each as its version series.
 */
package kd.wtc.wtes.business.model;

import java.time.LocalDate;
import java.util.Map;

import kd.wtc.wtbs.business.timeseq.TimeSeqBo;

public class AttItemSpecData {

    private final Map<Long, TimeSeqBo<AttItemSpec>> attItemSpecMap;

    public AttItemSpecData(Map<Long, TimeSeqBo<AttItemSpec>> attItemSpecMap) {
        this.attItemSpecMap = attItemSpecMap;
    }

    /**
     * The version series of one item; an empty series when the item was not loaded.
     */
    public TimeSeqBo<AttItemSpec> getByBid(long bid) {
        TimeSeqBo<AttItemSpec> bo = attItemSpecMap.get(bid);
        return bo == null ? TimeSeqBo.empty() : bo;
    }

    /**
     * The item version valid on the date, or null when the item or the version is missing.
     */
    public AttItemSpec getByBidAndDate(Long bid, LocalDate date) {
        if (bid == null) {
            return null;
        }
        TimeSeqBo<AttItemSpec> bo = attItemSpecMap.get(bid);
        return bo == null ? null : bo.getVersionByDate(date);
    }
}
