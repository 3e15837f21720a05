/*
 * Stand-in for the wtbs base module: saves a task request as a task, splits its detail maps (keys
 * "attfileboid"/"employeeid", or "attfile"/"employee") into NEW sub-tasks of at most "shardingsize"
 * (param, default 500) files and returns one dispatch request per sub-task.
 */
package kd.wtc.wtbs.business.task.base;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.wtc.wtbs.business.caltask.common.WTCTaskRequestStd;
import kd.wtc.wtbs.business.helper.WTCTaskServiceHelper;
import kd.wtc.wtbs.business.task.dispatch.WTCTaskDispatchRequest;

public class WTCDistributeTaskHelper {
    private static final int DEFAULT_SHARD_SIZE = 500;

    private WTCDistributeTaskHelper() {
    }

    public static List<WTCTaskDispatchRequest> shardingSaveAndSlimReqStd(WTCTaskRequestStd request) {
        String category = request.getCategory();
        long taskId = WTCTaskServiceHelper.createTask(category, request.getTaskId(), request.getVersion(),
                request.getStartDate(), request.getEndDate(), request.getCreatorId());
        request.setTaskId(taskId);
        int shardSize = DEFAULT_SHARD_SIZE;
        Object size = request.getParam("shardingsize");
        if (size != null) {
            shardSize = Math.max(1, Integer.parseInt(size.toString()));
        }
        List<WTCTaskDispatchRequest> result = new ArrayList<>(4);
        List<Map<String, Object>> details = request.getDetail();
        long subTaskId = 0L;
        int index = -1;
        for (int i = 0; i < details.size(); i++) {
            if (i % shardSize == 0) {
                index++;
                subTaskId = WTCTaskServiceHelper.createSubTask(category, taskId, index);
                result.add(new WTCTaskDispatchRequest(taskId, subTaskId, index, category));
            }
            Map<String, Object> detail = details.get(i);
            WTCTaskServiceHelper.createTaskDetail(category, taskId, subTaskId,
                    toLong(detail, "attfileboid", "attfile"), toLong(detail, "employeeid", "employee"));
        }
        // the request keeps only its header once the details are stored with the sub-tasks
        request.setDetail(null);
        return result;
    }

    private static long toLong(Map<String, Object> map, String key, String altKey) {
        Object value = map.get(key);
        if (value == null) {
            value = map.get(altKey);
        }
        if (value == null) {
            return 0L;
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        return Long.parseLong(value.toString());
    }
}
