/* Stand-in for the wtbs base module: tells which attendance files are being calculated by another running sub-task. */
package kd.wtc.wtbs.business.task.concurrencyctrl;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.caltask.common.WTCCalSubTaskEntity;
import kd.wtc.wtbs.business.helper.WTCTaskServiceHelper;
import kd.wtc.wtbs.business.task.common.WTCSubTaskStatus;
import kd.wtc.wtbs.business.task.common.WTCTaskDetailStatus;

public class TaskConcurrencyCtrlHelper {
    private static final TaskConcurrencyCtrlHelper INSTANCE = new TaskConcurrencyCtrlHelper();

    public static TaskConcurrencyCtrlHelper getInstance() {
        return INSTANCE;
    }

    /**
     * Files among the keys that a RUNNING sub-task of the category other than (taskId, subTaskId) still holds
     * in state ACCOUNTING.
     */
    public Set<Long> getRunningKeyList(String category, Collection<Long> attFileBoIds, long taskId, long subTaskId) {
        Set<Long> result = new HashSet<>(16);
        if (attFileBoIds == null || attFileBoIds.isEmpty()) {
            return result;
        }
        QFilter filter = new QFilter("category", "=", category);
        filter.and(new QFilter("attfileboid", "in", attFileBoIds));
        filter.and(new QFilter("taskdetailstate", "=", WTCTaskDetailStatus.ACCOUNTING.code));
        DynamicObject[] rows = new HRBaseServiceHelper(WTCTaskServiceHelper.DETAIL)
                .loadDynamicObjectArray(new QFilter[]{filter});
        if (rows == null) {
            return result;
        }
        Map<Long, Boolean> running = new HashMap<>(8);
        for (DynamicObject row : rows) {
            long sub = row.getLong("subtaskid");
            if (sub == subTaskId || (taskId != 0L && row.getLong("taskid") == taskId)) {
                continue;
            }
            boolean isRunning = running.computeIfAbsent(sub, key -> {
                WTCCalSubTaskEntity e = WTCTaskServiceHelper.loadSubTaskById(category, key);
                return e != null && e.getSubTaskStatus() == WTCSubTaskStatus.RUNNING;
            });
            if (isRunning) {
                result.add(row.getLong("attfileboid"));
            }
        }
        return result;
    }
}
