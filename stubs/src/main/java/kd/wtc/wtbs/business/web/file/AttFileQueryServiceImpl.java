/*
 * Stand-in for the wtbs base module: queries attendance-file versions (wtp_attfilebase) by the query parameters:
 * business ids, employees, period overlap and an extra filter. No data-permission rules are configured, so the
 * permission-checked variants return the same rows.
 */
package kd.wtc.wtbs.business.web.file;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.business.web.WTCAttFileService;
import kd.wtc.wtbs.common.model.attfile.AttFileF7QueryParam;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;

public class AttFileQueryServiceImpl {
    private static final AttFileQueryServiceImpl INSTANCE = new AttFileQueryServiceImpl();

    public static AttFileQueryServiceImpl getInstance() {
        return INSTANCE;
    }

    public List<DynamicObject> queryAttFiles(AttFileQueryParam param) {
        List<QFilter> filters = new ArrayList<>(2);
        Set<Long> boIds = param.getSetBoIds();
        if (boIds != null) {
            filters.add(new QFilter("boid", "in", boIds));
        }
        if (param.getqFilter() != null) {
            filters.add(param.getqFilter());
        }
        DynamicObject[] rows = new HRBaseServiceHelper(WTCAttFileService.ENTITY)
                .loadDynamicObjectArray(filters.toArray(new QFilter[0]));
        List<DynamicObject> result = new ArrayList<>(rows == null ? 0 : rows.length);
        if (rows == null) {
            return result;
        }
        Set<Long> employees = param.getEmployeeSetIds();
        for (DynamicObject row : rows) {
            if (WTCAttFileService.DISCARD_STATUS.equals(WTCDynamicObjectUtils.getString(row, "datastatus"))) {
                continue;
            }
            if (employees != null && !employees.contains(WTCDynamicObjectUtils.getBaseDataId(row, "employee"))) {
                continue;
            }
            if (overlaps(row, param)) {
                result.add(row);
            }
        }
        return result;
    }

    /** Union of the queries, each version once. */
    public List<DynamicObject> queryAttFiles(Collection<AttFileQueryParam> params) {
        Map<Object, DynamicObject> rows = new LinkedHashMap<>(16);
        for (AttFileQueryParam param : params) {
            for (DynamicObject row : queryAttFiles(param)) {
                rows.putIfAbsent(row.getPkValue(), row);
            }
        }
        return new ArrayList<>(rows.values());
    }

    public List<DynamicObject> queryAttFilesByCustomAuth(AttFileF7QueryParam param) {
        AttFileQueryParam query = new AttFileQueryParam(param.getStartDate(), param.getEndDate());
        query.setEmployeeSetIds(param.getEmployeeSetIds());
        query.setProperties(param.getProperties());
        query.setAttStatus(param.getAttStatus());
        query.setAuthCheck(Boolean.FALSE);
        return queryAttFiles(query);
    }

    /** The version with the id (any status), or null. */
    public DynamicObject queryOneAttFile(String properties, Long attFileVid) {
        if (attFileVid == null) {
            return null;
        }
        DynamicObject[] rows = new HRBaseServiceHelper(WTCAttFileService.ENTITY).loadDynamicObjectArray(
                new QFilter[]{new QFilter("id", "=", attFileVid)});
        return rows == null || rows.length == 0 ? null : rows[0];
    }

    private static boolean overlaps(DynamicObject row, AttFileQueryParam param) {
        java.util.Date bsed = WTCDynamicObjectUtils.getDate(row, "bsed");
        java.util.Date bsled = WTCDynamicObjectUtils.getDate(row, "bsled");
        return (param.getEndDate() == null || bsed == null || !bsed.after(param.getEndDate()))
                && (param.getStartDate() == null || bsled == null || !bsled.before(param.getStartDate()));
    }
}
