/*
 * The rosters of all persons of a run (init key ROSTER) by attendance person id, together with
 * every shift loaded for them by shift id. A person without rosters gets an empty table.
 */
package kd.wtc.wtes.business.model;

import java.time.LocalDate;
import java.util.Map;

import kd.wtc.wtbs.business.timeseq.TimeSeqBo;

public class ShiftTable {

    private final Map<Long, ShiftTableSingle> shiftTableMap;

    private final Map<Long, TimeSeqBo<ShiftSpec>> shiftSpecMap;

    public ShiftTable(Map<Long, ShiftTableSingle> shiftTableMap, Map<Long, TimeSeqBo<ShiftSpec>> shiftSpecMap) {
        this.shiftTableMap = shiftTableMap;
        this.shiftSpecMap = shiftSpecMap;
    }

    public ShiftTableSingle getByAttPersonId(long attPersonId) {
        ShiftTableSingle single = shiftTableMap.get(attPersonId);
        return single == null ? ShiftTableSingle.with().attPersonId(attPersonId).build() : single;
    }

    /**
     * The version of a loaded shift valid on the date, or null.
     */
    public ShiftSpec getShiftByBidAndDate(long shiftBid, LocalDate date) {
        TimeSeqBo<ShiftSpec> bo = shiftSpecMap.get(shiftBid);
        return bo == null ? null : bo.getVersionByDate(date);
    }
}
