/*
 * Extension view of one shift session: start and end (time and reference day), work or break,
 * and whether punching in and out is required.
 */
package kd.wtc.wtes.business.ext.model.roster;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;

import kd.sdk.wtc.wtes.business.tie.model.roster.ShiftSessionExt;
import kd.wtc.wtes.business.model.ShiftSession;

public class ShiftSessionExtImpl implements ShiftSessionExt {

    private final ShiftSession shiftSession;

    public ShiftSessionExtImpl(ShiftSession shiftSession) {
        this.shiftSession = shiftSession;
    }

    public LocalTime getStartTime() {
        return shiftSession.getStartTime();
    }

    public LocalTime getEndTime() {
        return shiftSession.getEndTime();
    }

    public LocalDateTime getAbsoluteStartTime(LocalDate rosterDate) {
        return shiftSession.getAbsoluteShiftStartDate(rosterDate);
    }

    public LocalDateTime getAbsoluteEndTime(LocalDate rosterDate) {
        return shiftSession.getAbsoluteShiftEndDate(rosterDate);
    }

    public String getOutWorkType() {
        return shiftSession.getOutWorkType() == null ? null : shiftSession.getOutWorkType().code;
    }

    public boolean isRequiredPunchIn() {
        return shiftSession.isRequiredPunchIn();
    }

    public boolean isRequiredPunchOut() {
        return shiftSession.isRequiredPunchOut();
    }
}
