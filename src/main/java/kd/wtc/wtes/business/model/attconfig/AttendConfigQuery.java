/*
 * What the attendance-config evaluation needs for one person and date: the attendance rule and
 * config version, the attendance file bid, the date and the person's shift table.
 */
package kd.wtc.wtes.business.model.attconfig;

import java.time.LocalDate;

import kd.wtc.wtes.business.model.ShiftTableSingle;

public class AttendConfigQuery {

    private AttRule attRule;

    private AttendConfig attendConfig;

    private long boId;

    private LocalDate queryDate;

    private ShiftTableSingle shiftTableSingle;

    public void setAttRule(AttRule attRule) {
        this.attRule = attRule;
    }

    public AttendConfig getAttendConfig() {
        return attendConfig;
    }

    public void setAttendConfig(AttendConfig attendConfig) {
        this.attendConfig = attendConfig;
    }

    public void setBoId(long boId) {
        this.boId = boId;
    }

    public LocalDate getQueryDate() {
        return queryDate;
    }

    public void setQueryDate(LocalDate queryDate) {
        this.queryDate = queryDate;
    }

    public ShiftTableSingle getShiftTableSingle() {
        return shiftTableSingle;
    }

    public void setShiftTableSingle(ShiftTableSingle shiftTableSingle) {
        this.shiftTableSingle = shiftTableSingle;
    }
}
