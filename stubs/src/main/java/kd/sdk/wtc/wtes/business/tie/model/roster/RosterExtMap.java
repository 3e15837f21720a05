/* Stand-in for the extension SDK (kd.sdk.wtc): a person's rosters keyed by date. */
package kd.sdk.wtc.wtes.business.tie.model.roster;

import java.time.LocalDate;

public interface RosterExtMap {
    RosterExt getByDate(LocalDate date);
}
