/* Stand-in for the extension SDK (kd.sdk.wtc): plugin hooks on the trip bill query: extra fields first, then filtering of the loaded bills. */
package kd.sdk.wtc.wtes.business.tie.init.bill;

public interface TieInitTPBillExtPlugin {
    default void onBuildExtQueryProperties(OnBuildTPListQueryEventArgs event) {
    }

    default void onBuildListData(OnBuildTPListQueryEventArgs event) {
    }
}
