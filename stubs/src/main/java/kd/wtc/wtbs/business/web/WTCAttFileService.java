/*
 * Stand-in for the wtbs base module: attendance-file versions (rows of wtp_attfilebase: id, boid, employee, bsed,
 * bsled, datastatus ...) read from the in-memory store. Versions whose datastatus is "-2" are discarded; the others
 * are the file's valid history. "Up to endDate" means versions starting on or before endDate.
 */
package kd.wtc.wtbs.business.web;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;

public class WTCAttFileService {
    public static final String ENTITY = "wtp_attfilebase";
    public static final String DISCARD_STATUS = "-2";

    private WTCAttFileService() {
    }

    /** The data-permission rule of the current user; no rule is configured here, so it admits every file. */
    public static QFilter getPermRuleQFilter() {
        return new QFilter("id", "!=", 0L);
    }

    public static List<DynamicObject> queryAttFilesByAttFileBoIdsWithOutAuthCheck(Collection<Long> boIds, Date endDate) {
        return select(load(boIds, "boid"), null, null, endDate, false);
    }

    public static List<DynamicObject> queryDiscardAttFilesByAttFileBoIds(Collection<Long> boIds, Date endDate) {
        return select(load(boIds, "boid"), null, null, endDate, true);
    }

    public static List<DynamicObject> queryAttFilesWithOutAuthCheck(Collection<Long> employeeIds, Date endDate) {
        return queryAttFilesWithOutAuthCheck(employeeIds, null, endDate);
    }

    /** Valid versions of the employees' files overlapping [startDate, endDate] (null bounds are open). */
    public static List<DynamicObject> queryAttFilesWithOutAuthCheck(Collection<Long> employeeIds, Date startDate,
                                                                    Date endDate) {
        return select(load(null, null), employeeIds == null ? null : new HashSet<>(employeeIds), startDate, endDate,
                false);
    }

    static DynamicObject[] load(Collection<Long> ids, String field) {
        if (ids != null && ids.isEmpty()) {
            return new DynamicObject[0];
        }
        QFilter[] filters = ids == null ? new QFilter[0] : new QFilter[]{new QFilter(field, "in", new HashSet<>(ids))};
        DynamicObject[] rows = new HRBaseServiceHelper(ENTITY).loadDynamicObjectArray(filters);
        return rows == null ? new DynamicObject[0] : rows;
    }

    /** Rows of the employees (null: all) that overlap the period, valid or discarded. */
    static List<DynamicObject> select(DynamicObject[] rows, Set<Long> employeeIds, Date startDate, Date endDate,
                                      boolean discarded) {
        List<DynamicObject> result = new ArrayList<>(rows.length);
        for (DynamicObject row : rows) {
            if (DISCARD_STATUS.equals(WTCDynamicObjectUtils.getString(row, "datastatus")) != discarded) {
                continue;
            }
            if (employeeIds != null && !employeeIds.contains(WTCDynamicObjectUtils.getBaseDataId(row, "employee"))) {
                continue;
            }
            if (overlaps(row, startDate, endDate)) {
                result.add(row);
            }
        }
        result.sort((a, b) -> {
            Date da = WTCDynamicObjectUtils.getDate(a, "bsed");
            Date db = WTCDynamicObjectUtils.getDate(b, "bsed");
            return da == null ? (db == null ? 0 : -1) : (db == null ? 1 : da.compareTo(db));
        });
        return result;
    }

    static boolean overlaps(DynamicObject row, Date startDate, Date endDate) {
        Date bsed = WTCDynamicObjectUtils.getDate(row, "bsed");
        Date bsled = WTCDynamicObjectUtils.getDate(row, "bsled");
        return (endDate == null || bsed == null || !bsed.after(endDate))
                && (startDate == null || bsled == null || !bsled.before(startDate));
    }
}
