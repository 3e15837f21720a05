/*
 * Runs a synchronous engine request after validating it and claiming its sub-task. The request
 * must carry an end date, at least one subject and a version. The sub-task is then loaded, and its
 * status decides the path: NEW or DISPATCHED is moved to RUNNING and, only if that transfer
 * succeeds, the engine is built from the default config and run on the calling thread. TERMINATED
 * is written back as TERMINATED, and any other status raises WTCBizException.
 */
package kd.wtc.wtes.business.engine;

import kd.bos.context.RequestContext;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.wtc.wtbs.business.caltask.common.WTCCalSubTaskEntity;
import kd.wtc.wtbs.business.helper.WTCTaskServiceHelper;
import kd.wtc.wtbs.business.task.common.WTCSubTaskStatus;
import kd.wtc.wtbs.common.lang.WTCBizException;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtes.business.std.TieRequestStd;
import kd.wtc.wtes.common.util.Assert;

public class TieEngineServiceImpl implements TieEngineService {

    private static final Log LOG = LogFactory.getLog(TieEngineServiceImpl.class);

    /**
     * Only TERMINATED counts as terminal here.
     */
    public boolean isTerminate(WTCSubTaskStatus subTaskStatus) {
        return subTaskStatus == WTCSubTaskStatus.TERMINATED;
    }

    private boolean isRunnable(WTCSubTaskStatus subTaskStatus) {
        return subTaskStatus == WTCSubTaskStatus.NEW || subTaskStatus == WTCSubTaskStatus.DISPATCHED;
    }

    @Override
    public void submitSyncTieRequest(TieRequestStd request) {
        submitRequest(request);
    }

    /**
     * 提交TIE同步请求：子任务为新建或已分发时启动执行；终止态则保持终止；其他状态抛出异常。
     */
    private void submitRequest(TieRequestStd request) {
        // These checks run before the sub-task is loaded.
        Assert.nonNull(request.getEndDate(), "tieRequest.getEndDate");
        Assert.isTrue(WTCCollections.isNotEmpty(request.getAttPlainSubjects()),
                "attPlainSubjects could not be null or empty");
        Assert.nonNull(request.getVersion(), "tieRequest.getVersion");

        // 查询子任务
        WTCCalSubTaskEntity wtcCalSubTaskEntity =
                WTCTaskServiceHelper.loadSubTaskById("wtte_tie", request.getSubTaskId());
        if (wtcCalSubTaskEntity == null) {
            throw new WTCBizException("Task could not found:" + request.getTaskId());
        }
        WTCSubTaskStatus subTaskStatus = wtcCalSubTaskEntity.getSubTaskStatus();
        LOG.info("TieEngine main task status={}, traceId={},version={}", subTaskStatus,
                RequestContext.get().getTraceId(), request.getVersion());
        // 新建或已分发的子任务可启动执行
        if (isRunnable(subTaskStatus)) {
            // 设置子任务为运行中
            boolean transSucceed =
                    WTCTaskServiceHelper.transferToSpecialStateSub(request.getSubTaskId(), request.getTaskId(),
                            WTCSubTaskStatus.RUNNING, "wtte_tie");
            // A failed transfer is only logged; the engine is not started and the method returns
            // without an exception.
            if (transSucceed) {
                TieEngineConfig tieEngineConfig = getTieEngineConfig(request);
                // 组装引擎，启动执行
                TieEngineServiceSupport.submitSync(tieEngineConfig, request);
                LOG.info("TieEngine submit task, subTaskId={}, traceId={},version={}", request.getSubTaskId(),
                        RequestContext.get().getTraceId(), request.getVersion());
            } else {
                LOG.info("TieEngine set sub task to RUNNING state failed, state={},subTaskId={}, traceId={},version={}",
                        wtcCalSubTaskEntity.getSubTaskStatus(), request.getSubTaskId(), RequestContext.get().getTraceId(),
                        request.getVersion());
            }
        } else if (isTerminate(subTaskStatus)) {
            // A terminated sub-task is written back as TERMINATED, and the engine never runs.
            WTCTaskServiceHelper.transferToSpecialStateSub(request.getSubTaskId(), request.getTaskId(),
                    WTCSubTaskStatus.TERMINATED, "wtte_tie");
        } else {
            // Reached for every status other than NEW, DISPATCHED and TERMINATED, for example
            // RUNNING.
            throw new WTCBizException("Task status illegal:" + subTaskStatus);
        }
    }

    /**
     * The request argument is not used; every request gets the shared default configuration.
     */
    private TieEngineConfig getTieEngineConfig(TieRequestStd request) {
        return TieEngineConfigs.DEFAULT;
    }

}
