/*
 * Shifts loaded for period work (init key SHIFT_SPEC) by shift id, as version series.
 */
package kd.wtc.wtes.business.model;

import java.time.LocalDate;
import java.util.Map;

import kd.wtc.wtbs.business.timeseq.TimeSeqBo;

public class ShiftSpecData {

    private final Map<Long, TimeSeqBo<ShiftSpec>> shiftSpecMap;

    public ShiftSpecData(Map<Long, TimeSeqBo<ShiftSpec>> shiftSpecMap) {
        this.shiftSpecMap = shiftSpecMap;
    }

    /**
     * The version of the shift valid on the date, or null when the shift was not loaded.
     */
    public ShiftSpec getShift(long shiftId, LocalDate date) {
        TimeSeqBo<ShiftSpec> bo = shiftSpecMap.get(shiftId);
        return bo == null ? null : bo.getVersionByDate(date);
    }
}
