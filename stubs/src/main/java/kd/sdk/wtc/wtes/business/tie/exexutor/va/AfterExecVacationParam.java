/* Stand-in for the extension SDK (kd.sdk.wtc): marker for the leave-step data handed to the after-vacation plugin (no members are read here). */
package kd.sdk.wtc.wtes.business.tie.exexutor.va;

public interface AfterExecVacationParam {
}
