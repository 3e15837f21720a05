/*
 * Extension view of a person's rosters keyed by date; a date without a roster gives null.
 */
package kd.wtc.wtes.business.ext.model.roster;

import java.time.LocalDate;
import java.util.Collections;
import java.util.Map;

import kd.sdk.wtc.wtes.business.tie.model.roster.RosterExt;
import kd.sdk.wtc.wtes.business.tie.model.roster.RosterExtMap;
import kd.wtc.wtes.business.model.Roster;

public class RosterExtMapImpl implements RosterExtMap {

    private final Map<LocalDate, Roster> rosterMap;

    public RosterExtMapImpl(Map<LocalDate, Roster> rosterMap) {
        this.rosterMap = rosterMap == null ? Collections.emptyMap() : rosterMap;
    }

    @Override
    public RosterExt getByDate(LocalDate date) {
        Roster roster = rosterMap.get(date);
        return roster == null ? null : new RosterExtImpl(roster);
    }
}
