/* Stand-in for the wtbs base module: request to dispatch one shard (sub-task) of a task. */
package kd.wtc.wtbs.business.task.dispatch;

public class WTCTaskDispatchRequest {
    private final ShardingTask shardingTask;

    public WTCTaskDispatchRequest(long taskId, long subTaskId, int index, String category) {
        this.shardingTask = new ShardingTask(taskId, subTaskId, index, category);
    }

    public ShardingTask getShardingTask() {
        return shardingTask;
    }

    /** The shard being dispatched. */
    public static class ShardingTask {
        private final long taskId;
        private final long subTaskId;
        private final int index;
        private final String category;

        ShardingTask(long taskId, long subTaskId, int index, String category) {
            this.taskId = taskId;
            this.subTaskId = subTaskId;
            this.index = index;
            this.category = category;
        }

        public long getTaskId() { return taskId; }
        public long getSubTaskId() { return subTaskId; }
        public int getIndex() { return index; }
    }
}
