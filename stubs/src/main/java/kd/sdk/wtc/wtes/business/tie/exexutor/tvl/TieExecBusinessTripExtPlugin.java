/* Stand-in for the extension SDK (kd.sdk.wtc): extension point registered for the business-trip step (no hook is called here). */
package kd.sdk.wtc.wtes.business.tie.exexutor.tvl;

public interface TieExecBusinessTripExtPlugin {
}
