/* Stand-in for the extension SDK (kd.sdk.wtc): plugin hook run after all attendance-period result rows of a task were saved. */
package kd.sdk.wtc.wtes.business.tie.persistent.period;

public interface TieSaveAllAttPeriodDataExtPlugin {
    default void afterSaveAllPerPeriodDataResult(AfterSaveAllPerPeriodDataResultEventArgs event) {
    }
}
