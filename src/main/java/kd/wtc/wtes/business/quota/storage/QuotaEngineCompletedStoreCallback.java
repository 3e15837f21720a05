/*
 * The quota run's final runtime flush, named in "quota.init.callBackList": once a run has
 * succeeded, the runtimes still held by the run-time cache (all of them when the old store logic
 * keeps them back, otherwise those no stored batch took out) are written by flushDb.
 */
package kd.wtc.wtes.business.quota.storage;

import kd.wtc.wtes.business.quota.QuotaState;
import kd.wtc.wtes.business.quota.engine.QuotaEngineCallbackEvent;
import kd.wtc.wtes.business.quota.engine.QuotaEngineCompletedCallback;
import kd.wtc.wtes.business.quota.model.QuotaRunTimeCache;

public class QuotaEngineCompletedStoreCallback implements QuotaEngineCompletedCallback {

    @Override
    public void completedCallback(QuotaEngineCallbackEvent callbackEvent) {
        if (callbackEvent.getState() != QuotaState.SUCCESS) {
            return;
        }
        QuotaRunTimeCache runTimeCache = (QuotaRunTimeCache) callbackEvent.getInitParams().get("QT_RUN_TIME_CACHE");
        if (runTimeCache != null) {
            runTimeCache.flushDb();
        }
    }
}
