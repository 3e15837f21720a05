/* Stand-in for the extension SDK (kd.sdk.wtc): extension point registered for the overtime step (no hook is called here). */
package kd.sdk.wtc.wtes.business.tie.exexutor.otcal;

public interface TieExecOvertimeExtPlugin {
}
