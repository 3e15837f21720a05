/*
 * Stand-in for the wtbs base module: revises accumulation results after a personnel event. From the event date on,
 * the accumulation records (wtte_accmtrecord, by attfileid and owndate) of the file before the event are removed
 * and its accumulation periods (wtte_accmtperiod) that run past that date end the day before it.
 */
package kd.wtc.wtbs.business.accmt;

import java.time.ZoneId;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.model.AccmtRecordReviseEvent;

public class AccmtRecordReviseHelper {

    private AccmtRecordReviseHelper() {
    }

    public static void batchReviseAfterEventHappen(List<AccmtRecordReviseEvent> events) {
        if (events == null) {
            return;
        }
        for (AccmtRecordReviseEvent event : events) {
            Long fileBoId = event.getBeforeAttFileBoId();
            if (fileBoId == null || event.getHappenDate() == null) {
                continue;
            }
            Date from = Date.from(event.getHappenDate().atStartOfDay(ZoneId.systemDefault()).toInstant());
            Date dayBefore = Date.from(event.getHappenDate().minusDays(1).atStartOfDay(ZoneId.systemDefault()).toInstant());
            new HRBaseServiceHelper("wtte_accmtrecord").deleteByFilter(new QFilter[]{
                new QFilter("attfileid", "=", fileBoId), new QFilter("owndate", ">=", from)});
            HRBaseServiceHelper periodDao = new HRBaseServiceHelper("wtte_accmtperiod");
            DynamicObject[] periods = periodDao.loadDynamicObjectArray(new QFilter[]{
                new QFilter("attfileid", "=", fileBoId), new QFilter("accmtenddate", ">=", from)});
            if (periods == null) {
                continue;
            }
            for (DynamicObject period : periods) {
                Date start = period.getDate("accmtstartdate");
                if (start != null && !start.before(from)) {
                    periodDao.delete(new Object[]{period.getPkValue()});
                } else {
                    period.set("accmtenddate", dayBefore);
                    periodDao.updateOne(period);
                }
            }
        }
    }
}
