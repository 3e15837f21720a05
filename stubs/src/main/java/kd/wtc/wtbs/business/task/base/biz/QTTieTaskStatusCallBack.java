/* Stand-in for the wtbs base module: copies a quota task's final status onto its calculation-result row. */
package kd.wtc.wtbs.business.task.base.biz;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.task.common.WTCTaskStatus;

public class QTTieTaskStatusCallBack {

    /** Sets "taskstatus" and "finishtime" on the result row whose id or taskid is the task id. */
    public void statusChangeCallBack(HRBaseServiceHelper resultDao, long taskId, WTCTaskStatus status,
                                     String category) {
        QFilter filter = new QFilter("id", "=", taskId);
        filter.or(new QFilter("taskid", "=", taskId));
        DynamicObject[] rows = resultDao.loadDynamicObjectArray(new QFilter[]{filter});
        if (rows == null) {
            return;
        }
        for (DynamicObject row : rows) {
            row.set("taskstatus", status == null ? null : status.getCode());
            row.set("category", category);
            row.set("finishtime", new Date());
            resultDao.updateOne(row);
        }
    }
}
