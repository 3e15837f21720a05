/*
 * Runs quota calculations for a sub task of type "wtte_qttie", gated on that sub task's stored
 * status. Both entry points first check the request: the end date must be set and the subject list
 * must not be empty, and the sync path also requires a version. They then load the sub task. A NEW
 * or DISPATCHED sub task is moved to RUNNING before the request goes to QuotaEngineServiceSupport
 * with the default config. A TERMINATED status is passed back through the helper, and any other
 * status is rejected with WTCBizException. Resign trials skip the status gate entirely when the
 * request is not a distributed task.
 */
package kd.wtc.wtes.business.quota.engine;

import kd.bos.context.RequestContext;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.wtc.wtbs.business.caltask.common.WTCCalSubTaskEntity;
import kd.wtc.wtbs.business.helper.WTCTaskServiceHelper;
import kd.wtc.wtbs.business.task.common.WTCSubTaskStatus;
import kd.wtc.wtbs.common.lang.WTCBizException;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtes.business.quota.std.QuotaRequestStd;
import kd.wtc.wtes.common.util.Assert;
import kd.wtc.wtp.business.cumulate.trading.model.QTResignTrialResp;

public class QuotaEngineServiceImpl implements QuotaEngineService {

    private static final Log LOG = LogFactory.getLog(QuotaEngineServiceImpl.class);

    public boolean isTerminate(WTCSubTaskStatus subTaskStatus) {
        return subTaskStatus == WTCSubTaskStatus.TERMINATED;
    }

    private boolean isRunnable(WTCSubTaskStatus subTaskStatus) {
        return subTaskStatus == WTCSubTaskStatus.NEW || subTaskStatus == WTCSubTaskStatus.DISPATCHED;
    }

    @Override
    public void submitSyncQuotaRequest(QuotaRequestStd request) {
        submitRequest(request);
    }

    @Override
    public QTResignTrialResp resignTrial(QuotaRequestStd request) {
        return resignTrialTask(request);
    }

    private void submitRequest(QuotaRequestStd request) {
        // These checks run before the sub task is loaded, so an incomplete request never reaches
        // the status lookup or transfer.
        Assert.nonNull(request.getEndDate(), "tieRequest.getEndDate");
        Assert.isTrue(WTCCollections.isNotEmpty(request.getAttPlainSubjects()),
                "attPlainSubjects could not be null or empty");
        Assert.nonNull(request.getVersion(), "tieRequest.getVersion");

        // The lookup uses the sub task id, but the not-found message below reports the task id.
        WTCCalSubTaskEntity wtcCalSubTaskEntity = WTCTaskServiceHelper
                .loadSubTaskById("wtte_qttie", request.getSubTaskId());

        if (wtcCalSubTaskEntity == null) {
            throw new WTCBizException("Task could not found:" + request.getTaskId());
        }
        WTCSubTaskStatus subTaskStatus = wtcCalSubTaskEntity.getSubTaskStatus();
        if (LOG.isDebugEnabled()) {
            LOG.debug("QuotaEngine main task status={}, traceId={},version={}",
                    subTaskStatus,
                    RequestContext.get().getTraceId(),
                    request.getVersion()
            );
        }
        // The RUNNING transfer is made before submission, so the engine only starts after the
        // helper reports the status change.
        if (isRunnable(subTaskStatus)) {
            boolean transSucceed = WTCTaskServiceHelper
                    .transferToSpecialStateSub(request.getSubTaskId(), request.getTaskId(),
                            WTCSubTaskStatus.RUNNING, "wtte_qttie");
            // When the helper returns false, nothing is submitted and no exception is thrown; the
            // only trace is a debug log, so the caller cannot tell this case from a successful
            // run.
            if (transSucceed) {
                QuotaEngineServiceSupport.submitSync(QuotaEngineConfigImpl.DEFAULT, request);
                if (LOG.isDebugEnabled()) {
                    LOG.debug("QuotaEngine submit task, subTaskId={}, traceId={},version={}",
                            request.getSubTaskId(),
                            RequestContext.get().getTraceId(),
                            request.getVersion());
                }
            } else {
                if (LOG.isDebugEnabled()) {
                    LOG.debug("QuotaEngine set sub task to RUNNING state failed, "
                                    + "state={},subTaskId={}, traceId={},version={}",
                            wtcCalSubTaskEntity.getSubTaskStatus(),
                            request.getSubTaskId(),
                            RequestContext.get().getTraceId(),
                            request.getVersion());
                }
            }

        } else if (isTerminate(subTaskStatus)) {
            // A terminated sub task never reaches the engine, and the helper's boolean result is
            // ignored here.
            WTCTaskServiceHelper.transferToSpecialStateSub(request.getSubTaskId(),
                    request.getTaskId(), WTCSubTaskStatus.TERMINATED,
                    "wtte_qttie");
        } else {
            // Any status outside NEW, DISPATCHED and TERMINATED ends here; for example, a sub task
            // already in RUNNING is rejected with "Task status illegal:RUNNING".
            throw new WTCBizException("Task status illegal:" + subTaskStatus);
        }
    }

    /**
     * Mirrors submitRequest but returns a response, and it does not require a version.
     */
    private QTResignTrialResp resignTrialTask(QuotaRequestStd request) {
        Assert.nonNull(request.getEndDate(), "tieRequest.getEndDate");
        Assert.isTrue(WTCCollections.isNotEmpty(request.getAttPlainSubjects()),
                "attPlainSubjects could not be null or empty");

        // Only distributed requests go through the sub task lookup and status transfer; other
        // requests run the engine directly.
        if (request.isDistributeTask()) {
            WTCCalSubTaskEntity wtcCalSubTaskEntity = WTCTaskServiceHelper
                    .loadSubTaskById("wtte_qttie", request.getSubTaskId());

            if (wtcCalSubTaskEntity == null) {
                throw new WTCBizException("Task could not found:" + request.getTaskId());
            }
            WTCSubTaskStatus subTaskStatus = wtcCalSubTaskEntity.getSubTaskStatus();
            if (LOG.isDebugEnabled()) {
                LOG.debug("QuotaEngine main task status={}, traceId={},version={}",
                        subTaskStatus,
                        RequestContext.get().getTraceId(),
                        request.getVersion()
                );
            }
            if (isRunnable(subTaskStatus)) {
                boolean transSucceed = WTCTaskServiceHelper
                        .transferToSpecialStateSub(request.getSubTaskId(), request.getTaskId(),
                                WTCSubTaskStatus.RUNNING, "wtte_qttie");
                if (transSucceed) {
                    return QuotaEngineServiceSupport
                            .resignTrial(QuotaEngineConfigImpl.DEFAULT, request);
                } else {
                    // Unlike the sync path, this log call is not wrapped in an isDebugEnabled
                    // check, so its arguments are built even when debug is off.
                    LOG.debug("QuotaEngine set sub task to RUNNING state failed, "
                                    + "state={},subTaskId={}, traceId={},version={}",
                            wtcCalSubTaskEntity.getSubTaskStatus(),
                            request.getSubTaskId(),
                            RequestContext.get().getTraceId(),
                            request.getVersion());
                    // The returned response has neither a trial list nor an error message set, so
                    // callers must tolerate both being unset.
                    return new QTResignTrialResp();
                }
            } else if (isTerminate(subTaskStatus)) {
                WTCTaskServiceHelper.transferToSpecialStateSub(request.getSubTaskId(),
                        request.getTaskId(), WTCSubTaskStatus.TERMINATED,
                        "wtte_qttie");
                // Same empty response as a failed transfer; the engine does not run for a
                // terminated sub task.
                return new QTResignTrialResp();
            } else {
                throw new WTCBizException("Task status illegal:" + subTaskStatus);
            }
        } else {
            return QuotaEngineServiceSupport.resignTrial(QuotaEngineConfigImpl.DEFAULT, request);
        }

    }
}
