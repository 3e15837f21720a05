/* Stand-in for the extension SDK (kd.sdk.wtc): plugin hooks on the leave bill query: extra fields first, then filtering of the loaded bills. */
package kd.sdk.wtc.wtes.business.tie.init.bill;

public interface VaBillInitExtPlugin {
    default void onBuildExtQueryProperties(OnBuildVAListQueryEventArgs event) {
    }

    default void onBuildListData(OnBuildVAListQueryEventArgs event) {
    }
}
