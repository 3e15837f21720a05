/*
 * The single completion callback handed to the quota engine: calls each configured callback (from
 * the quota.init.callBackList parameter) in order with the same event. A failing callback is
 * logged and does not keep the later ones from running.
 */
package kd.wtc.wtes.business.quota.std;

import java.util.Collections;
import java.util.List;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.wtc.wtes.business.quota.engine.QuotaEngineCallbackEvent;
import kd.wtc.wtes.business.quota.engine.QuotaEngineCompletedCallback;

public class QuotaEngineCallbackExecutor implements QuotaEngineCompletedCallback {

    private static final Log LOG = LogFactory.getLog(QuotaEngineCallbackExecutor.class);

    private final List<QuotaEngineCompletedCallback> callbacks;

    public QuotaEngineCallbackExecutor(List<QuotaEngineCompletedCallback> callbacks) {
        this.callbacks = callbacks == null ? Collections.emptyList() : callbacks;
    }

    @Override
    public void completedCallback(QuotaEngineCallbackEvent event) {
        for (QuotaEngineCompletedCallback callback : callbacks) {
            try {
                callback.completedCallback(event);
            } catch (Exception e) {
                LOG.warn("QuotaEngine completed callback {} failed", callback.getClass().getName(), e);
            }
        }
    }
}
