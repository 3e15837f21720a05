/*
 * Extension view of one shift session handed to plugins. It wraps the ShiftSession; the SDK
 * view declares no members in this build, so nothing is read through it.
 */
package kd.wtc.wtes.business.ext.model.roster;

import kd.sdk.wtc.wtes.business.tie.model.roster.ShiftSessionExt;
import kd.wtc.wtes.business.model.ShiftSession;

public class ShiftSessionExtImpl implements ShiftSessionExt {

    private final ShiftSession shiftSession;

    public ShiftSessionExtImpl(ShiftSession shiftSession) {
        this.shiftSession = shiftSession;
    }

}
