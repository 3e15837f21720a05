/*
 * Stand-in for the wtbs base module: position versions, rows of hbpm_positionhr (id, boid, number, name, bsed,
 * bsled, datastatus). Also holds the version reading shared by the organisation and job supports: a version is in
 * force unless its datastatus is set and not "1"/"2".
 */
package kd.wtc.wtbs.business.position;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.history.service.WTCCommonHisService;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;

public class WTCPositionQuerySupport {
    public static final String ENTITY = "hbpm_positionhr";
    private static final WTCPositionQuerySupport INSTANCE = new WTCPositionQuerySupport();

    public static WTCPositionQuerySupport getInstance() {
        return INSTANCE;
    }

    /** In-force versions of the positions overlapping the period, grouped by business id; status narrows by datastatus. */
    public Map<Long, List<DynamicObject>> queryPositionHisVersion(Date start, Date end, Collection<Long> boIds,
                                                                 String status) {
        List<DynamicObject> rows = versions(ENTITY, boIds, start, end);
        if (status != null) {
            rows.removeIf(row -> !status.equals(WTCDynamicObjectUtils.getString(row, "datastatus")));
        }
        return groupByBoid(rows);
    }

    public static List<DynamicObject> versions(String entity, Collection<Long> boIds, Date start, Date end) {
        List<DynamicObject> result = new ArrayList<>(16);
        if (boIds == null || boIds.isEmpty()) {
            return result;
        }
        DynamicObject[] rows = new HRBaseServiceHelper(entity).loadDynamicObjectArray(
                new QFilter[]{new QFilter("boid", "in", new HashSet<>(boIds))});
        List<String> valid = WTCCommonHisService.getEffectDataStatus();
        for (DynamicObject row : rows == null ? new DynamicObject[0] : rows) {
            String status = WTCDynamicObjectUtils.getString(row, "datastatus");
            if (status != null && !valid.contains(status)) {
                continue;
            }
            Date bsed = WTCDynamicObjectUtils.getDate(row, "bsed");
            Date bsled = WTCDynamicObjectUtils.getDate(row, "bsled");
            if ((end == null || bsed == null || !bsed.after(end)) && (start == null || bsled == null || !bsled.before(start))) {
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

    public static Map<Long, List<DynamicObject>> groupByBoid(List<DynamicObject> rows) {
        Map<Long, List<DynamicObject>> map = new LinkedHashMap<>(16);
        for (DynamicObject row : rows) {
            long boid = WTCDynamicObjectUtils.getBaseDataId(row, "boid");
            map.computeIfAbsent(boid == 0L ? row.getLong("id") : boid, k -> new ArrayList<>(2)).add(row);
        }
        return map;
    }
}
