/* Stand-in for the extension SDK (kd.sdk.wtc): a custom daily calculation step supplied as a bean. */
package kd.sdk.wtc.wtes.business.tie.exexutor.daily;

public interface TieAttDailyEvaluatorExtPlugin {
    void doEvaluate(ExecDailyEvaluatorEvent event);
}
