/*
 * Stand-in for the wtbs base module: dated schedule rows of attendance files. The rows of schedule key K
 * (AttFileScheduleConfig.getKey(): vp, tp, ws, tz, mode, card ...) are rows of entity "wtp_attfile" + K with
 * fields id, attfileboid, startdate, enddate and K (the plan/work-schedule/time-zone reference or, for mode and
 * card, the value).
 */
package kd.wtc.wtbs.business.web.file.schedule;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.common.enums.AttFileScheduleConfig;

public class AttFileScheduleServiceImpl {
    private static final AttFileScheduleServiceImpl INSTANCE = new AttFileScheduleServiceImpl();

    public static AttFileScheduleServiceImpl getInstance() {
        return INSTANCE;
    }

    public static String entityOf(String key) {
        return "wtp_attfile" + key;
    }

    /** Schedule key to (file business id to its rows ordered by start date). */
    public Map<String, Map<Long, List<DynamicObject>>> queryAttFileSchedule(Collection<String> keys,
                                                                           Collection<Long> attFileBoIds) {
        Map<String, Map<Long, List<DynamicObject>>> result = new HashMap<>(keys == null ? 1 : keys.size() * 2);
        if (keys != null) {
            for (String key : new HashSet<>(keys)) {
                result.put(key, query(key, attFileBoIds));
            }
        }
        return result;
    }

    /** File business id to its rows of the schedule key, ordered by start date when sorted is set. */
    public Map<Long, List<DynamicObject>> queryAttFileSchedule(Collection<Long> attFileBoIds,
                                                               AttFileScheduleConfig config, boolean sorted) {
        return query(config.getKey(), attFileBoIds);
    }

    private Map<Long, List<DynamicObject>> query(String key, Collection<Long> attFileBoIds) {
        Map<Long, List<DynamicObject>> result = new HashMap<>(16);
        if (attFileBoIds == null || attFileBoIds.isEmpty()) {
            return result;
        }
        DynamicObject[] rows = new HRBaseServiceHelper(entityOf(key)).loadDynamicObjectArray(
                new QFilter[]{new QFilter("attfileboid", "in", new HashSet<>(attFileBoIds))});
        if (rows == null) {
            return result;
        }
        for (DynamicObject row : rows) {
            result.computeIfAbsent(WTCDynamicObjectUtils.getBaseDataId(row, "attfileboid"), k -> new ArrayList<>(4))
                    .add(row);
        }
        for (List<DynamicObject> list : result.values()) {
            list.sort((a, b) -> {
                Date da = WTCDynamicObjectUtils.getDate(a, "startdate");
                Date db = WTCDynamicObjectUtils.getDate(b, "startdate");
                return da == null ? (db == null ? 0 : -1) : (db == null ? 1 : da.compareTo(db));
            });
        }
        return result;
    }
}
