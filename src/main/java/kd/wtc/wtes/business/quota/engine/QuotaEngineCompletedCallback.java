/*
 * Called once when a quota engine run has finished (success or error), with the event describing
 * the run. Configured callbacks are beans named in the "quota.init.callBackList" parameter.
 */
package kd.wtc.wtes.business.quota.engine;

public interface QuotaEngineCompletedCallback {

    void completedCallback(QuotaEngineCallbackEvent callbackEvent);
}
