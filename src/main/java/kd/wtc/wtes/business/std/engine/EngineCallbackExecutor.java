/*
 * The single completion callback handed to the engine: calls each configured callback (from the
 * tie.init.callBackList parameter) in order with the same event. A failing callback is logged and
 * does not keep the later ones from running.
 */
package kd.wtc.wtes.business.std.engine;

import java.util.Collections;
import java.util.List;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.wtc.wtes.business.core.engine.TieEngineCallbackEvent;
import kd.wtc.wtes.business.core.engine.TieEngineCompletedCallback;

public class EngineCallbackExecutor implements TieEngineCompletedCallback {

    private static final Log LOG = LogFactory.getLog(EngineCallbackExecutor.class);

    private final List<TieEngineCompletedCallback> callbacks;

    public EngineCallbackExecutor(List<TieEngineCompletedCallback> callbacks) {
        this.callbacks = callbacks == null ? Collections.emptyList() : callbacks;
    }

    @Override
    public void completedCallback(TieEngineCallbackEvent event) {
        for (TieEngineCompletedCallback callback : callbacks) {
            try {
                callback.completedCallback(event);
            } catch (Exception e) {
                LOG.warn("TieEngine completed callback {} failed", callback.getClass().getName(), e);
            }
        }
    }
}
