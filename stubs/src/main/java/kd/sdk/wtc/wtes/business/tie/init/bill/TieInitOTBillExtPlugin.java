/* Stand-in for the extension SDK (kd.sdk.wtc): plugin hooks on the overtime bill query: extra fields first, then filtering of the loaded bills. */
package kd.sdk.wtc.wtes.business.tie.init.bill;

public interface TieInitOTBillExtPlugin {
    default void onBuildExtQueryProperties(OnBuildOTListQueryEventArgs event) {
    }

    default void onBuildListData(OnBuildOTListQueryEventArgs event) {
    }
}
