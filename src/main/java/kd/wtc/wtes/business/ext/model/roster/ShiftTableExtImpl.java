/*
 * Extension view of the shift table handed to bill split plugins. It wraps the ShiftTable; the
 * SDK view declares no members in this build, so nothing is read through it.
 */
package kd.wtc.wtes.business.ext.model.roster;

import kd.sdk.wtc.wtes.business.tie.model.roster.ShiftTableExt;
import kd.wtc.wtes.business.model.ShiftTable;

public class ShiftTableExtImpl implements ShiftTableExt {

    private final ShiftTable shiftTable;

    public ShiftTableExtImpl(ShiftTable shiftTable) {
        this.shiftTable = shiftTable;
    }
}
