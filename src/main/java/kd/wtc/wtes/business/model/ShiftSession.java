/*
 * One session of a shift: start and end time, each with the day it refers to relative to the
 * roster date (LASTDAY is the day before, NEXTDAY the day after, anything else the roster date),
 * whether it is work or a break, and whether punching in and out is required.
 */
package kd.wtc.wtes.business.model;

import java.io.Serializable;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;

import kd.wtc.wtes.business.model.shift.OutWorkType;
import kd.wtc.wtes.common.enums.RefDateType;

public class ShiftSession implements Serializable {

    private static final long serialVersionUID = -8147326722315566340L;

    private final LocalTime startTime;

    private final RefDateType startRefDateType;

    private final LocalTime endTime;

    private final RefDateType endRefDateType;

    private final OutWorkType outWorkType;

    private final boolean requiredPunchIn;

    private final boolean requiredPunchOut;

    public ShiftSession(LocalTime startTime, RefDateType startRefDateType, LocalTime endTime, RefDateType endRefDateType,
                        OutWorkType outWorkType, boolean requiredPunchIn, boolean requiredPunchOut) {
        this.startTime = startTime;
        this.startRefDateType = startRefDateType;
        this.endTime = endTime;
        this.endRefDateType = endRefDateType;
        this.outWorkType = outWorkType;
        this.requiredPunchIn = requiredPunchIn;
        this.requiredPunchOut = requiredPunchOut;
    }

    private static LocalDateTime absolute(LocalDate rosterDate, RefDateType refDateType, LocalTime time) {
        if (refDateType == RefDateType.LASTDAY) {
            return LocalDateTime.of(rosterDate.plusDays(-1), time);
        }
        if (refDateType == RefDateType.NEXTDAY) {
            return LocalDateTime.of(rosterDate.plusDays(1), time);
        }
        return LocalDateTime.of(rosterDate, time);
    }

    /**
     * The session start as a date-time, for the shift rostered on rosterDate.
     */
    public LocalDateTime getAbsoluteShiftStartDate(LocalDate rosterDate) {
        return absolute(rosterDate, startRefDateType, startTime);
    }

    /**
     * The session end as a date-time, for the shift rostered on rosterDate.
     */
    public LocalDateTime getAbsoluteShiftEndDate(LocalDate rosterDate) {
        return absolute(rosterDate, endRefDateType, endTime);
    }

    public LocalTime getStartTime() {
        return startTime;
    }

    public RefDateType getStartRefDateType() {
        return startRefDateType;
    }

    public LocalTime getEndTime() {
        return endTime;
    }

    public RefDateType getEndRefDateType() {
        return endRefDateType;
    }

    public OutWorkType getOutWorkType() {
        return outWorkType;
    }

    public boolean isRequiredPunchIn() {
        return requiredPunchIn;
    }

    public boolean isRequiredPunchOut() {
        return requiredPunchOut;
    }
}
