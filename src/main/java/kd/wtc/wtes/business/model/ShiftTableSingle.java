/*
 * One person's rosters by date, with lookups of the roster, its shift, date type and date
 * attribute for a date. A date without a roster gives null from every lookup.
 */
package kd.wtc.wtes.business.model;

import java.io.Serializable;
import java.time.LocalDate;
import java.util.Collections;
import java.util.Map;

import kd.wtc.wtbs.common.enums.DateAttribute;
import kd.wtc.wtbs.common.model.common.DateType;

/**
 * Lookups go through getRoster, so a date with no entry in the map, and any date on a table built
 * without rosters, gives null from each accessor rather than an exception; instances come only
 * from the Builder.
 */
public class ShiftTableSingle implements Serializable {

    private static final long serialVersionUID = -1565019850366226164L;

    private long attPersonId;

    /**
     * Starts as an empty map so that a table built with only a person id, as ShiftTable does for
     * persons without rosters, still answers every lookup with null.
     */
    private Map<LocalDate, Roster> rosterSpecMap = Collections.emptyMap();

    private ShiftTableSingle() {
    }

    public static Builder with() {
        return new Builder();
    }

    /**
     * Hands out the stored map itself, so changes made by a caller show up in later lookups; the
     * default empty map rejects changes.
     */
    public Map<LocalDate, Roster> getRosterSpecMap() {
        return rosterSpecMap;
    }

    public Roster getRoster(LocalDate date) {
        return rosterSpecMap.get(date);
    }

    public ShiftSpec getShiftSpec(LocalDate date) {
        Roster roster = getRoster(date);
        return roster == null ? null : roster.getShiftSpec();
    }

    public DateType getDateType(LocalDate date) {
        Roster roster = getRoster(date);
        return roster == null ? null : roster.getDateType();
    }

    public DateAttribute getDateAttribute(LocalDate date) {
        Roster roster = getRoster(date);
        return roster == null ? null : roster.getDateAttribute();
    }

    /**
     * Sets fields on one instance created up front, so calls made after build() still change the
     * table already returned.
     */
    public static class Builder {

        private final ShiftTableSingle table = new ShiftTableSingle();

        public Builder attPersonId(long attPersonId) {
            table.attPersonId = attPersonId;
            return this;
        }

        public Builder rosterSpecMap(Map<LocalDate, Roster> rosterSpecMap) {
            // A null map becomes the empty map, which keeps the null-free lookup rule of the
            // getters.
            table.rosterSpecMap = rosterSpecMap == null ? Collections.emptyMap() : rosterSpecMap;
            return this;
        }

        public ShiftTableSingle build() {
            return table;
        }
    }
}
