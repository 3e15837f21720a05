/* Stand-in for the wtbs base module: one attendance file (and its employee) assigned to a shard. */
package kd.wtc.wtbs.business.task.sharding.std;

public class WTCTaskCalShardingDetail {
    private final Long employeeId;
    private final Long attFileBoId;

    public WTCTaskCalShardingDetail(Long employeeId, Long attFileBoId) {
        this.employeeId = employeeId;
        this.attFileBoId = attFileBoId;
    }

    public Long getEmployeeId() { return employeeId; }
    public Long getAttFileBoId() { return attFileBoId; }
}
