/* Stand-in for the extension SDK (kd.sdk.wtc): marker view of one shift session (no members are read here). */
package kd.sdk.wtc.wtes.business.tie.model.roster;

public interface ShiftSessionExt {
}
