/*
 * Extension view of one day's roster handed to plugins. It wraps the Roster; the SDK view
 * declares no members in this build, so nothing is read through it.
 */
package kd.wtc.wtes.business.ext.model.roster;

import kd.sdk.wtc.wtes.business.tie.model.roster.RosterExt;
import kd.wtc.wtes.business.model.Roster;

public class RosterExtImpl implements RosterExt {

    private final Roster roster;

    public RosterExtImpl(Roster roster) {
        this.roster = roster;
    }

}
