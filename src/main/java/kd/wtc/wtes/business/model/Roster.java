/*
 * One person's roster for one date: the roster type, the shift rostered (as its version series;
 * getShiftSpec gives the version valid on the roster date), the date type and date attribute (and
 * the original ones before any change) and the holiday the date belongs to, if any.
 */
package kd.wtc.wtes.business.model;

import java.io.Serializable;
import java.time.LocalDate;

import kd.wtc.wtbs.business.timeseq.TimeSeqBo;
import kd.wtc.wtbs.common.enums.DateAttribute;
import kd.wtc.wtbs.common.model.common.DateType;

public class Roster implements Serializable {

    private static final long serialVersionUID = 7316003297911233871L;

    private LocalDate rosterDate;

    private String rosterType;

    private Long holiday;

    private TimeSeqBo<ShiftSpec> shiftSpecTimeSeqBo;

    private DateType dateType;

    private DateAttribute dateAttribute;

    private DateType originDateTypeModel;

    private DateAttribute orginDateAttribute;

    private Roster() {
    }

    public static Builder with() {
        return new Builder();
    }

    public LocalDate getRosterDate() {
        return rosterDate;
    }

    public String getRosterType() {
        return rosterType;
    }

    public Long getHoliday() {
        return holiday;
    }

    public TimeSeqBo<ShiftSpec> getShiftSpecTimeSeqBo() {
        return shiftSpecTimeSeqBo;
    }

    /**
     * The version of the rostered shift valid on the roster date, or null without a shift.
     */
    public ShiftSpec getShiftSpec() {
        return shiftSpecTimeSeqBo == null ? null : shiftSpecTimeSeqBo.getVersionByDate(rosterDate);
    }

    public DateType getDateType() {
        return dateType;
    }

    public DateAttribute getDateAttribute() {
        return dateAttribute;
    }

    public static class Builder {

        private final Roster roster = new Roster();

        public Builder rosterDate(LocalDate rosterDate) {
            roster.rosterDate = rosterDate;
            return this;
        }

        public Builder rosterType(String rosterType) {
            roster.rosterType = rosterType;
            return this;
        }

        public Builder holiday(Long holiday) {
            roster.holiday = holiday;
            return this;
        }

        public Builder shiftSpecTimeSeqBo(TimeSeqBo<ShiftSpec> shiftSpecTimeSeqBo) {
            roster.shiftSpecTimeSeqBo = shiftSpecTimeSeqBo;
            return this;
        }

        public Builder dateType(DateType dateType) {
            roster.dateType = dateType;
            return this;
        }

        public Builder dateAttribute(DateAttribute dateAttribute) {
            roster.dateAttribute = dateAttribute;
            return this;
        }

        public Builder originDateTypeModel(DateType originDateTypeModel) {
            roster.originDateTypeModel = originDateTypeModel;
            return this;
        }

        public Builder orginDateAttribute(DateAttribute orginDateAttribute) {
            roster.orginDateAttribute = orginDateAttribute;
            return this;
        }

        public Roster build() {
            return roster;
        }
    }
}
