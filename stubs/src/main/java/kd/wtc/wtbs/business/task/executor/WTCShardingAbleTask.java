/* Stand-in for the wtbs base module: a task run shard by shard; its helper reports progress and stop requests. */
package kd.wtc.wtbs.business.task.executor;

import kd.wtc.wtbs.business.helper.WTCTaskServiceHelper;

public interface WTCShardingAbleTask {

    /** Progress and stop flag of a running sub-task, kept on its store row. */
    class WTCShardingTaskHelper {
        private WTCShardingTaskHelper() {
        }

        public static void reportProgress(long subTaskId, int progress) {
            WTCTaskServiceHelper.reportProgress(subTaskId, progress);
        }

        public static void reportProgress(long subTaskId, long progress) {
            WTCTaskServiceHelper.reportProgress(subTaskId, (int) progress);
        }

        public static boolean isStop(long subTaskId) {
            return WTCTaskServiceHelper.isStop(subTaskId);
        }
    }
}
