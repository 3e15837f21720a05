/* Stand-in for the extension SDK (kd.sdk.wtc): plugin hook run before daily result rows are saved. */
package kd.sdk.wtc.wtes.business.tie.persistent.daily;

public interface TieSaveDailyDataExtPlugin {
    default void beforeSaveDailyDataResult(BeforeSaveDailyDataResultEventArgs event) {
    }
}
