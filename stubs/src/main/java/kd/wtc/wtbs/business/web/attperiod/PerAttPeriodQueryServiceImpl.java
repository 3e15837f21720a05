/*
 * Stand-in for the wtbs base module: personal attendance periods, rows of wtp_perattperiod (id, number,
 * employee, attfileboid, attfile, period, periodname, attperiod, attperiodstartdate, attperiodenddate,
 * perattbegindate, perattenddate, perattperiodname, mhsa, ascriptionyearmonth, primaryid, islaststorage,
 * isfirstnotstorage), selected by file/employee and overlap with the query period. A period's id is the
 * host's composite key "<row id>_<file boid>_<yyyy-MM-dd begin>_<yyyy-MM-dd end>" (the engine reads the
 * dates back from its 3rd and 4th segments); a row whose id is already such a text keeps it.
 */
package kd.wtc.wtbs.business.web.attperiod;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.common.model.period.PerAttPeriod;
import kd.wtc.wtbs.common.model.period.PerAttPeriodQueryParam;

public class PerAttPeriodQueryServiceImpl {
    public static final String ENTITY = "wtp_perattperiod";
    private static final PerAttPeriodQueryServiceImpl INSTANCE = new PerAttPeriodQueryServiceImpl();

    public static PerAttPeriodQueryServiceImpl getInstance() {
        return INSTANCE;
    }

    public List<PerAttPeriod> queryPerAttPeriodEntity(PerAttPeriodQueryParam param) {
        List<QFilter> filters = new ArrayList<>(2);
        if (param.getExtendQFilter() != null) {
            filters.add(param.getExtendQFilter());
        }
        DynamicObject[] rows = new HRBaseServiceHelper(ENTITY).loadDynamicObjectArray(filters.toArray(new QFilter[0]));
        List<PerAttPeriod> result = new ArrayList<>(rows == null ? 0 : rows.length);
        if (rows == null) {
            return result;
        }
        Date start = param.getStartDate();
        Date end = param.getEndDate();
        for (DynamicObject row : rows) {
            long fileBoId = WTCDynamicObjectUtils.getBaseDataId(row, "attfileboid");
            long employeeId = WTCDynamicObjectUtils.getBaseDataId(row, "employee");
            if (param.getAttFileBoIdSet() != null && !param.getAttFileBoIdSet().contains(fileBoId)) {
                continue;
            }
            if (param.getEmployeeIdSet() != null && !param.getEmployeeIdSet().contains(employeeId)) {
                continue;
            }
            Date begin = WTCDynamicObjectUtils.getDate(row, "perattbegindate");
            Date finish = WTCDynamicObjectUtils.getDate(row, "perattenddate");
            if ((end != null && begin != null && begin.after(end)) || (start != null && finish != null && finish.before(start))) {
                continue;
            }
            PerAttPeriod period = new PerAttPeriod();
            period.setId(periodKey(row, fileBoId, begin, finish));
            period.setNumber(WTCDynamicObjectUtils.getString(row, "number"));
            period.setEmployeeId(employeeId);
            period.setFileBoId(fileBoId);
            period.setFileId(WTCDynamicObjectUtils.getBaseDataId(row, "attfile"));
            period.setPeriodId(WTCDynamicObjectUtils.getBaseDataId(row, "period"));
            period.setPeriodName(WTCDynamicObjectUtils.getString(row, "periodname"));
            period.setAttPeriodId(WTCDynamicObjectUtils.getBaseDataId(row, "attperiod"));
            period.setAttPeriodStartDate(WTCDynamicObjectUtils.getDate(row, "attperiodstartdate"));
            period.setAttPeriodEndDate(WTCDynamicObjectUtils.getDate(row, "attperiodenddate"));
            period.setPerAttBeginDate(begin);
            period.setPerAttEndDate(finish);
            period.setPerAttPeriodName(WTCDynamicObjectUtils.getString(row, "perattperiodname"));
            period.setMhsa(WTCDynamicObjectUtils.getBaseDataId(row, "mhsa"));
            period.setAscriptionYearMonth(WTCDynamicObjectUtils.getString(row, "ascriptionyearmonth"));
            period.setPrimaryId(WTCDynamicObjectUtils.getBaseDataId(row, "primaryid"));
            period.setLastStorage(WTCDynamicObjectUtils.getBool(row, "islaststorage"));
            period.setFirstNotStorage(WTCDynamicObjectUtils.getBool(row, "isfirstnotstorage"));
            if (param.getExtKeys() != null) {
                period.setExtAttribute(WTCDynamicObjectUtils.values(row, param.getExtKeys()));
            }
            result.add(period);
        }
        result.sort((a, b) -> a.getPerAttBeginDate() == null || b.getPerAttBeginDate() == null ? 0
                : a.getPerAttBeginDate().compareTo(b.getPerAttBeginDate()));
        return result;
    }

    private static String periodKey(DynamicObject row, long fileBoId, Date begin, Date finish) {
        Object id = row.get("id");
        if (id instanceof String) {
            return (String) id;
        }
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        return row.getLong("id") + "_" + fileBoId + "_" + (begin == null ? "" : day.format(begin)) + "_"
                + (finish == null ? "" : day.format(finish));
    }
}
