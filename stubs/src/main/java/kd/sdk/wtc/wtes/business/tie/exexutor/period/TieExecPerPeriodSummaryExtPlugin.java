/* Stand-in for the extension SDK (kd.sdk.wtc): plugin hook run after the attendance-period summary; it may add item values per period. */
package kd.sdk.wtc.wtes.business.tie.exexutor.period;

public interface TieExecPerPeriodSummaryExtPlugin {
    default void afterExecPerPeriodSummary(AfterExecPerPeriodSummaryEventArgs event) {
    }
}
