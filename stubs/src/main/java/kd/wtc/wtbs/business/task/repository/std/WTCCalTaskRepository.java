/* Stand-in for the wtbs base module: repository of one task category's details, with the detail/shard converter. */
package kd.wtc.wtbs.business.task.repository.std;

import java.util.List;

import kd.bos.orm.query.QFilter;
import kd.wtc.wtbs.business.caltask.common.WTCCalTaskDetailEntity;
import kd.wtc.wtbs.business.helper.WTCTaskServiceHelper;
import kd.wtc.wtbs.business.task.sharding.std.WTCTaskCalShardingDetail;

public class WTCCalTaskRepository {
    private final String category;
    private final WTCCalTaskConverter converter = new WTCCalTaskConverter();

    public WTCCalTaskRepository(String category) {
        this.category = category;
    }

    public List<WTCCalTaskDetailEntity> batchLoadTaskDetailByTaskIdAndSubTaskId(long taskId, long subTaskId,
                                                                                QFilter filter) {
        return WTCTaskServiceHelper.batchLoadTaskDetailByTaskIdAndSubTaskId(category, taskId, subTaskId, filter);
    }

    public WTCCalTaskConverter getWTCCalTaskConverter() {
        return converter;
    }

    /** Converts task details into the shard details handed to an engine request. */
    public static class WTCCalTaskConverter {
        public WTCTaskCalShardingDetail convert2ShardingDetail(WTCCalTaskDetailEntity detail) {
            return new WTCTaskCalShardingDetail(detail.getEmployeeId(), detail.getAttFileBoId());
        }
    }
}
