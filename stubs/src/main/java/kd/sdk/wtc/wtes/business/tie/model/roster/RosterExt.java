/* Stand-in for the extension SDK (kd.sdk.wtc): marker view of one day's roster (no members are read here). */
package kd.sdk.wtc.wtes.business.tie.model.roster;

public interface RosterExt {
}
