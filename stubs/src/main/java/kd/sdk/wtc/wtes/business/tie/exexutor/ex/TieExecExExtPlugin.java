/* Stand-in for the extension SDK (kd.sdk.wtc): extension point registered for the exception step (no hook is called here). */
package kd.sdk.wtc.wtes.business.tie.exexutor.ex;

public interface TieExecExExtPlugin {
}
