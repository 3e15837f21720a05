/* Stand-in for the wtbs base module: stores run reports as rows of wtbs_taskreport in the in-memory store. */
package kd.wtc.wtbs.business.report;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.id.ID;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.task.trace.TaskDesc;

public class TieReportDaoImpl implements TieReportDao {
    public static final String ENTITY = "wtbs_taskreport";

    @Override
    public void saveReport(TaskDesc taskDesc, String report) {
        HRBaseServiceHelper dao = new HRBaseServiceHelper(ENTITY);
        DynamicObject row = dao.generateEmptyDynamicObject();
        row.set("id", ID.genLongId());
        row.set("category", taskDesc.getCategory());
        row.set("taskid", taskDesc.getTaskId());
        row.set("subtaskid", taskDesc.getSubTaskId());
        row.set("shardingindex", taskDesc.getShardingIndex());
        row.set("version", taskDesc.getVersion());
        row.set("report", report);
        row.set("createtime", new Date());
        dao.saveOne(row);
    }
}
