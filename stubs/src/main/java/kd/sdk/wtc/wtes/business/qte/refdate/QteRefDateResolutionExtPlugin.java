/* Stand-in for the extension SDK (kd.sdk.wtc): plugin hook that may replace a resolved quota reference date. */
package kd.sdk.wtc.wtes.business.qte.refdate;

public interface QteRefDateResolutionExtPlugin {
    default void afterResolveRefDate(AfterQteResolveRefDateEventArgs event) {
    }
}
