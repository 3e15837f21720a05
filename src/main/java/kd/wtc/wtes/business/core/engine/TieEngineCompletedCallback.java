/*
 * Called once when an engine run has finished (success or error), with the event describing the
 * run. Configured callbacks are beans named in the "tie.init.callBackList" parameter.
 */
package kd.wtc.wtes.business.core.engine;

public interface TieEngineCompletedCallback {

    void completedCallback(TieEngineCallbackEvent callbackEvent);
}
