/*
 * Extension view of one day's roster: the date, roster type, holiday, date type and attribute,
 * and the shift rostered that day.
 */
package kd.wtc.wtes.business.ext.model.roster;

import java.time.LocalDate;

import kd.sdk.wtc.wtes.business.tie.model.roster.RosterExt;
import kd.wtc.wtes.business.model.Roster;
import kd.wtc.wtes.business.model.ShiftSpec;

public class RosterExtImpl implements RosterExt {

    private final Roster roster;

    public RosterExtImpl(Roster roster) {
        this.roster = roster;
    }

    public LocalDate getRosterDate() {
        return roster.getRosterDate();
    }

    public String getRosterType() {
        return roster.getRosterType();
    }

    public Long getHoliday() {
        return roster.getHoliday();
    }

    public Long getDateTypeId() {
        return roster.getDateType() == null ? null : roster.getDateType().getId();
    }

    public String getDateAttribute() {
        return roster.getDateAttribute() == null ? null : roster.getDateAttribute().code;
    }

    public Long getShiftId() {
        ShiftSpec shiftSpec = roster.getShiftSpec();
        return shiftSpec == null ? null : shiftSpec.getBid();
    }

    public boolean isOff() {
        ShiftSpec shiftSpec = roster.getShiftSpec();
        return shiftSpec != null && shiftSpec.isOff();
    }
}
