/* Stand-in for the extension SDK (kd.sdk.wtc): where a carried-down quota amount goes. */
package kd.sdk.wtc.wtes.business.qte.executor;

public enum CarryDwonType {
    DEPART_CARRY, CARRY_TO_BUSINESS
}
