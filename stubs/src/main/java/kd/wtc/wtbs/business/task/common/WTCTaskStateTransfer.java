/* Stand-in for the wtbs base module: moves tasks and sub-tasks between states in the task store. */
package kd.wtc.wtbs.business.task.common;

import kd.wtc.wtbs.business.caltask.common.WTCCalSubTaskEntity;
import kd.wtc.wtbs.business.helper.WTCTaskServiceHelper;

public class WTCTaskStateTransfer {

    private WTCTaskStateTransfer() {
    }

    /** Writes the sub-task's status, times and counters when the status move is allowed; returns whether it was. */
    public static boolean transferToSpecialStateSub(long subTaskId, long taskId, WTCCalSubTaskEntity subTask,
                                                    String category) {
        subTask.setId(subTaskId);
        subTask.setTaskId(taskId);
        return WTCTaskServiceHelper.transferSub(subTask, category, true);
    }

    /** Sets the main task's status; false when the task does not exist. */
    public static boolean transferToSpecialState(long taskId, WTCTaskStatus status, String category) {
        return WTCTaskServiceHelper.setTaskStatus(category, taskId, status);
    }
}
