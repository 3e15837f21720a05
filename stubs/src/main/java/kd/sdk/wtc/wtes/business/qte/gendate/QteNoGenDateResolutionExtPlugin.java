/* Stand-in for the extension SDK (kd.sdk.wtc): plugin hook that may replace the quota no-generation cut-off date. */
package kd.sdk.wtc.wtes.business.qte.gendate;

public interface QteNoGenDateResolutionExtPlugin {
    default void afterResolveNoGenDate(AfterQteNoGenDateEventArgs event) {
    }
}
