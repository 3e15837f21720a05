/* Stand-in for the wtbs base module: identifies the task run a trace belongs to. */
package kd.wtc.wtbs.business.task.trace;

public class TaskDesc {
    private final String category;
    private final String version;
    private final long taskId;
    private final long subTaskId;
    private final long attemptId;
    private final int shardingIndex;
    private final long creatorId;

    public TaskDesc(String category, String version, long taskId, long subTaskId, long attemptId, int shardingIndex,
                    long creatorId) {
        this.category = category;
        this.version = version;
        this.taskId = taskId;
        this.subTaskId = subTaskId;
        this.attemptId = attemptId;
        this.shardingIndex = shardingIndex;
        this.creatorId = creatorId;
    }

    public String getCategory() { return category; }
    public String getVersion() { return version; }
    public long getTaskId() { return taskId; }
    public long getSubTaskId() { return subTaskId; }
    public int getShardingIndex() { return shardingIndex; }

    @Override
    public String toString() {
        return category + "[task=" + taskId + ", subTask=" + subTaskId + ", shard=" + shardingIndex + ", version="
                + version + "]";
    }
}
