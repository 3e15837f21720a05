/*
 * Collects the holidays the run's rosters (ROSTER, from an earlier group) fall on, as Holiday by
 * id under HOLIDAY_MAP, with number and name from wtbd_holiday where the row exists; the time
 * ascription treats a roster whose holiday is in the map as a holiday.
 */
package kd.wtc.wtes.business.init;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtes.business.core.init.InitParam;
import kd.wtc.wtes.business.core.init.InitParamResult;
import kd.wtc.wtes.business.core.init.TieParamInitializer;
import kd.wtc.wtes.business.executor.timeaffiliation.model.Holiday;
import kd.wtc.wtes.business.model.Roster;
import kd.wtc.wtes.business.model.ShiftTable;

/**
 * 节假日初始化
 */
public class TieInitializerHoliday implements TieParamInitializer {

    @Override
    public InitParamResult init(InitParam initRequest) {
        // Without ROSTER, no ids are collected and the result is an empty map.
        ShiftTable shiftTable = (ShiftTable) initRequest.getInitParams().get("ROSTER");
        Set<Long> holidayIds = new HashSet<>(16);
        if (shiftTable != null) {
            for (Long attPersonId : initRequest.getAttPersonIds()) {
                Map<?, Roster> rosters = shiftTable.getByAttPersonId(attPersonId).getRosterSpecMap();
                // A person whose roster map is null adds no holiday.
                if (rosters == null) {
                    continue;
                }
                for (Roster roster : rosters.values()) {
                    // A null or 0 holiday id means the roster is not on a holiday.
                    if (roster != null && roster.getHoliday() != null && roster.getHoliday() != 0L) {
                        holidayIds.add(roster.getHoliday());
                    }
                }
            }
        }
        Map<Long, Holiday> holidayMap = new HashMap<>(holidayIds.size());
        if (!holidayIds.isEmpty()) {
            // Loads all collected ids in one query, using an "in" filter.
            DynamicObject[] holidayDys = new HRBaseServiceHelper("wtbd_holiday").loadDynamicObjectArray(
                    new QFilter[]{new QFilter("id", "in", holidayIds)});
            for (DynamicObject holidayDy : holidayDys) {
                long id = holidayDy.getLong("id");
                holidayMap.put(id, new Holiday(id, holidayDy.getString("number"), holidayDy.getString("name")));
            }
            // Ids with no row in wtbd_holiday still get an entry, with a null number and name, so
            // every collected id is a key. For example, with ids {5, 9} and only a row for 5, id 9
            // maps to Holiday(9, null, null).
            for (Long holidayId : holidayIds) {
                holidayMap.putIfAbsent(holidayId, new Holiday(holidayId, null, null));
            }
        }
        // Empty when there is no ROSTER or when no roster falls on a holiday.
        return InitParamResult.success(holidayMap);
    }

    @Override
    public String category() {
        // The key under which the time ascription reads this map.
        return "HOLIDAY_MAP";
    }
}
