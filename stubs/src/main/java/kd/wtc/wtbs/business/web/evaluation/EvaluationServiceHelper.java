/*
 * Stand-in for the wtbs base module: the evaluated rosters (duty shifts) of attendance files, rows of wts_roster
 * (attfileboid, employee, rosterdate, shift, rostertype, holiday, datetype, origindatetype, dateattribute,
 * origindateattribute); date types are rows of wtbd_datetype (id, number, name).
 */
package kd.wtc.wtbs.business.web.evaluation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.ruleengine.RuleEngineHelper;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.common.enums.DateAttribute;
import kd.wtc.wtbs.common.model.common.DateType;
import kd.wtc.wtbs.common.model.evaluation.DutyShift;
import kd.wtc.wtbs.common.model.evaluation.DutyShiftResponse;

public class EvaluationServiceHelper {
    public static final String ROSTER_ENTITY = "wts_roster";

    private EvaluationServiceHelper() {
    }

    /** Duty shifts per file boid between the dates (inclusive) plus on the listed extra dates. */
    public static DutyShiftResponse getDutyShiftByAttFileBoIdWithDateList(Collection<Long> attFileBoIds, Date startDate,
                                                                          Date endDate, Collection<Date> dates) {
        Map<Long, List<DutyShift>> map = new HashMap<>(16);
        DutyShiftResponse response = new DutyShiftResponse();
        response.setDutyShiftMap(map);
        if (attFileBoIds == null || attFileBoIds.isEmpty()) {
            return response;
        }
        Set<java.time.LocalDate> extraDays = new HashSet<>(dates == null ? 1 : dates.size() * 2);
        if (dates != null) {
            for (Date d : dates) {
                extraDays.add(WTCDynamicObjectUtils.toLocalDate(d));
            }
        }
        java.time.LocalDate start = WTCDynamicObjectUtils.toLocalDate(startDate);
        java.time.LocalDate end = WTCDynamicObjectUtils.toLocalDate(endDate);
        DynamicObject[] rows = new HRBaseServiceHelper(ROSTER_ENTITY).loadDynamicObjectArray(
                new QFilter[]{new QFilter("attfileboid", "in", new HashSet<>(attFileBoIds))});
        Map<Long, DateType> dateTypes = new HashMap<>(8);
        for (DynamicObject row : rows == null ? new DynamicObject[0] : rows) {
            java.time.LocalDate day = WTCDynamicObjectUtils.toLocalDate(WTCDynamicObjectUtils.getDate(row, "rosterdate"));
            boolean inRange = day != null && (start == null || !day.isBefore(start)) && (end == null || !day.isAfter(end));
            if (!inRange && !extraDays.contains(day)) {
                continue;
            }
            DutyShift shift = new DutyShift();
            long boId = WTCDynamicObjectUtils.getBaseDataId(row, "attfileboid");
            shift.setAttFileBaseBoId(boId);
            shift.setEmployeeId(WTCDynamicObjectUtils.getBaseDataId(row, "employee"));
            shift.setRosterDate(WTCDynamicObjectUtils.getDate(row, "rosterdate"));
            shift.setRosterType(WTCDynamicObjectUtils.getString(row, "rostertype"));
            shift.setShiftId(WTCDynamicObjectUtils.getBaseDataId(row, "shift"));
            shift.setHoliday(WTCDynamicObjectUtils.getId(row, "holiday"));
            shift.setDateTypeModel(dateType(dateTypes, WTCDynamicObjectUtils.getBaseDataId(row, "datetype")));
            long origin = WTCDynamicObjectUtils.getBaseDataId(row, "origindatetype");
            shift.setOriginDateTypeModel(origin == 0L ? shift.getDateTypeModel() : dateType(dateTypes, origin));
            DateAttribute attribute = DateAttribute.of(WTCDynamicObjectUtils.getString(row, "dateattribute"));
            shift.setDateAttribute(attribute);
            String originAttr = WTCDynamicObjectUtils.getString(row, "origindateattribute");
            shift.setOrginDateAttribute(originAttr == null ? attribute : DateAttribute.of(originAttr));
            map.computeIfAbsent(boId, k -> new ArrayList<>(32)).add(shift);
        }
        return response;
    }

    private static DateType dateType(Map<Long, DateType> cache, long id) {
        if (id == 0L) {
            return null;
        }
        return cache.computeIfAbsent(id, key -> {
            DynamicObject row = RuleEngineHelper.getDynamicObject(key, "wtbd_datetype");
            String number = row == null ? null : WTCDynamicObjectUtils.getString(row, "number");
            String name = row == null ? null : WTCDynamicObjectUtils.getString(row, "name");
            return DateType.of(key, number, name, name, null, null);
        });
    }
}
