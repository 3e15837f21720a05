/* Stand-in for the wtp module (kd.wtc.wtp): attendance file look-ups the quota engine needs. */
package kd.wtc.wtp.business.attfile;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class AttFileServiceHelper {
    private static final AttFileServiceHelper INSTANCE = new AttFileServiceHelper();

    public static AttFileServiceHelper getInstance() {
        return INSTANCE;
    }

    /**
     * Per employee, each of their attendance files (business id) with the earliest start date of
     * its versions in wtp_attfilebase, the first day quota can be calculated for it.
     */
    public Map<Long, Map<Long, Date>> queryQuotaEarliestDateByEmployeeBoId(List<Long> employeeIds) {
        Map<Long, Map<Long, Date>> res = new HashMap<>();
        if (employeeIds == null || employeeIds.isEmpty()) {
            return res;
        }
        HRBaseServiceHelper dao = new HRBaseServiceHelper("wtp_attfilebase");
        DynamicObject[] rows = dao.queryOriginalArray("boid,employee.id,startdate",
                new QFilter[]{new QFilter("employee.id", "in", employeeIds)});
        for (DynamicObject row : rows) {
            Date start = row.getDate("startdate");
            if (start == null) {
                continue;
            }
            res.computeIfAbsent(row.getLong("employee.id"), k -> new HashMap<>())
                    .merge(row.getLong("boid"), start, (a, b) -> a.before(b) ? a : b);
        }
        return res;
    }
}
