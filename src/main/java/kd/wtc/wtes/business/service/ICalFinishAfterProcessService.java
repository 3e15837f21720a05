/*
 * A step run once a calculation engine has finished: the final store flush, the period summary,
 * the file ledger update and the like. Beans are listed by name in the engine's parameters and
 * each receives the engine's completion event.
 */
package kd.wtc.wtes.business.service;

import kd.wtc.wtes.business.core.engine.TieEngineCallbackEvent;

public interface ICalFinishAfterProcessService {

    void completedCallback(TieEngineCallbackEvent callbackEvent);
}
