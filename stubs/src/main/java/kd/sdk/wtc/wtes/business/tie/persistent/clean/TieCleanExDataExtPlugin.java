/* Stand-in for the extension SDK (kd.sdk.wtc): plugin hook run after results of abnormal attendance files were cleaned. */
package kd.sdk.wtc.wtes.business.tie.persistent.clean;

public interface TieCleanExDataExtPlugin {
    default void afterCleanExData(AfterCleanExDataEventArgs event) {
    }
}
