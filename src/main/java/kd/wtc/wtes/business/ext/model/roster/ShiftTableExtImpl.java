/*
 * Extension view of the shift table handed to bill split plugins: per person and date, the roster
 * and the shift rostered.
 */
package kd.wtc.wtes.business.ext.model.roster;

import java.time.LocalDate;

import kd.sdk.wtc.wtes.business.tie.model.roster.ShiftTableExt;
import kd.wtc.wtes.business.model.Roster;
import kd.wtc.wtes.business.model.ShiftTable;
import kd.wtc.wtes.business.model.ShiftTableSingle;

public class ShiftTableExtImpl implements ShiftTableExt {

    private final ShiftTable shiftTable;

    public ShiftTableExtImpl(ShiftTable shiftTable) {
        this.shiftTable = shiftTable;
    }

    /**
     * The person's roster on the date, or null when the person or the date has none.
     */
    public RosterExtImpl getRoster(long attPersonId, LocalDate date) {
        ShiftTableSingle single = shiftTable == null ? null : shiftTable.getByAttPersonId(attPersonId);
        Roster roster = single == null ? null : single.getRoster(date);
        return roster == null ? null : new RosterExtImpl(roster);
    }
}
