/* Stand-in for the extension SDK (kd.sdk.wtc): a custom attendance-period summary step supplied as a bean. */
package kd.sdk.wtc.wtes.business.tie.exexutor.period;

public interface TieAttPeriodEvaluatorExtPlugin {
    void afterDoEvaluate(AfterDoEvaluateEventArgs event);
}
