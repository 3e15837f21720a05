/* Stand-in for the extension SDK (kd.sdk.wtc): plugin hook that may fill the extension inputs of a rule-engine call. */
package kd.sdk.wtc.wtp.business.ruleengine;

public interface RuleEngineInputParamExtPlugin {
    default void onGenInputParam(OnGenRuleEngineInputParamEventArgs event) {
    }
}
