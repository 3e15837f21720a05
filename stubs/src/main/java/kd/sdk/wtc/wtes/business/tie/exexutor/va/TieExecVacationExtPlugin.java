/* Stand-in for the extension SDK (kd.sdk.wtc): plugin hook run after the leave step; it may return item values. */
package kd.sdk.wtc.wtes.business.tie.exexutor.va;

public interface TieExecVacationExtPlugin {
    default void afterExecVacation(AfterExecVacationEventArgs event) {
    }
}
