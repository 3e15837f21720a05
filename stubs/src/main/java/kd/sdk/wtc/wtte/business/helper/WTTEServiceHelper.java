/* Stand-in for the extension SDK (kd.sdk.wtc, wtte part): starts calculation tasks by registering a wtte_tie task (task, sub-tasks, one detail per file) in the store; the host's task executor runs it later. */
package kd.sdk.wtc.wtte.business.helper;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.sdk.wtc.wtte.business.tietask.TieTaskReq;
import kd.sdk.wtc.wtte.business.tietask.TieTaskResp;
import kd.wtc.wtbs.business.caltask.common.WTCTaskRequestStd;
import kd.wtc.wtbs.business.task.base.WTCDistributeTaskHelper;

public final class WTTEServiceHelper {
    /** Task category of calculation tasks. */
    public static final String CATEGORY = "wtte_tie";

    private WTTEServiceHelper() {
    }

    /**
     * Checks the request and, when valid, registers a non-trial wtte_tie task over the expected
     * range with one detail per attendance file; org, plan, save-step flag and the extension
     * params travel as task params. The response carries the new task id, or an error code and
     * message when the request is refused.
     */
    public static TieTaskResp startTieTask(TieTaskReq req) {
        if (req == null || req.getAttFileBoIds() == null || req.getAttFileBoIds().isEmpty()) {
            return TieTaskResp.fail("WTTE_TIE_001", "no attendance file to calculate");
        }
        Date start = req.getExpectStartDate();
        Date end = req.getExpectEndDate();
        if (start == null || end == null || start.after(end)) {
            return TieTaskResp.fail("WTTE_TIE_002", "invalid expected date range");
        }
        if (req.getTiePlanId() == null || req.getTiePlanId() == 0L) {
            return TieTaskResp.fail("WTTE_TIE_003", "no calculation plan");
        }
        long taskId = DB.genGlobalLongId();
        WTCTaskRequestStd request = new WTCTaskRequestStd();
        request.setAppId("wtte");
        request.setCategory(CATEGORY);
        request.setTaskId(taskId);
        request.setTrial(false);
        request.setVersion(CATEGORY + "_" + taskId);
        request.setDesc(req.getDesc());
        request.setCreatorId(RequestContext.get().getCurrUserId());
        request.setStartDate(start);
        request.setEndDate(end);
        Map<String, Object> params = new HashMap<>(8);
        if (req.getExtParams() != null) {
            params.putAll(req.getExtParams());
        }
        params.put("number", taskId);
        params.put("name", req.getDesc());
        params.put("org", req.getOrg());
        params.put("tiePlanId", req.getTiePlanId());
        params.put("saveStep", Boolean.TRUE.equals(req.getSaveStep()));
        request.setParams(params);
        List<Map<String, Object>> details = new ArrayList<>(req.getAttFileBoIds().size());
        for (Long attFileBoId : req.getAttFileBoIds()) {
            Map<String, Object> detail = new HashMap<>(2);
            detail.put("attfileboid", attFileBoId);
            details.add(detail);
        }
        request.setDetail(details);
        WTCDistributeTaskHelper.shardingSaveAndSlimReqStd(request);
        return TieTaskResp.success(request.getTaskId());
    }
}
