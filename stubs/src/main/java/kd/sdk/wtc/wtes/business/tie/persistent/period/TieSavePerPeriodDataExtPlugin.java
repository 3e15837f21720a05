/* Stand-in for the extension SDK (kd.sdk.wtc): plugin hook run before attendance-period result rows are saved. */
package kd.sdk.wtc.wtes.business.tie.persistent.period;

public interface TieSavePerPeriodDataExtPlugin {
    default void beforeSavePerPeriodDataResult(BeforeSavePerPeriodDataResultEventArgs event) {
    }
}
