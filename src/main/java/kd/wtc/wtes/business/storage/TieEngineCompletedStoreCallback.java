/*
 * The engine's final flush, run once every line has finished: the packages still cached in the
 * version/shard store (fewer than the flush threshold) are handed to the store services at once.
 * The engine then waits for all store tasks. Looked up by its class name as a bean.
 */
package kd.wtc.wtes.business.storage;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.wtc.wtes.business.core.TieRequest;
import kd.wtc.wtes.business.core.engine.TieEngineCallbackEvent;
import kd.wtc.wtes.business.service.ICalFinishAfterProcessService;

public class TieEngineCompletedStoreCallback implements ICalFinishAfterProcessService {

    private static final Log LOG = LogFactory.getLog(TieEngineCompletedStoreCallback.class);

    @Override
    public void completedCallback(TieEngineCallbackEvent callbackEvent) {
        TieRequest request = callbackEvent.getRequest();
        if (LOG.isDebugEnabled()) {
            LOG.debug("TieEngineCompletedStoreCallback version={} shardingIndex={}", request.getVersion(), request.getShardingIndex());
        }
        // Same version and sharding index as the lines used, so the same store instance is flushed.
        DataPackageStoreManager.getInstance().storeImmediately(request.getVersion(), request.getShardingIndex());
    }
}
