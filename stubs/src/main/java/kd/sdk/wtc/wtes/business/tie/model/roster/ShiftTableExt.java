/* Stand-in for the extension SDK (kd.sdk.wtc): marker view of the shift table handed to bill split plugins (no members are read here). */
package kd.sdk.wtc.wtes.business.tie.model.roster;

public interface ShiftTableExt {
}
