/* Stand-in for the wtp module (kd.wtc.wtp): stores parental-leave grant records (wtp_plgrantrecord): which period was granted for which child birth. */
package kd.wtc.wtp.business.cumulate.trading;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.id.ID;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtp.business.cumulate.trading.model.ParentalLeaveGrantRecord;

public final class ParentalLeaveGrantRecordService {
    private static final HRBaseServiceHelper DAO = new HRBaseServiceHelper("wtp_plgrantrecord");

    private ParentalLeaveGrantRecordService() {
    }

    /** Birth info ids with a record of these files and quota types whose period meets [minDate, maxDate]. */
    public static Set<Long> queryFileBoAndBirthInfoIdsByDateRange(Collection<Long> fileBoIds, Date minDate, Date maxDate,
                                                                  Collection<Long> qtTypeIds) {
        QFilter filter = new QFilter("attfileboid", "in", fileBoIds).and("qttype", "in", qtTypeIds)
                .and(DateRange.range(minDate, maxDate).getFilterIntersectionLCRC("genstartdate", "genenddate"));
        Set<Long> res = new HashSet<>();
        for (DynamicObject row : DAO.loadDynamicObjectArray(new QFilter[]{filter})) {
            res.add(row.getLong("birthinfoid"));
        }
        return res;
    }

    /** The records of these births, files and quota types, keyed "fileBoId_birthInfoId", in period order. */
    public static Map<String, List<ParentalLeaveGrantRecord>> queryByFileBoAndBirthInfoIds(Collection<Long> birthInfoIds,
                                                                                           Collection<Long> fileBoIds,
                                                                                           Collection<Long> qtTypeIds) {
        QFilter filter = new QFilter("birthinfoid", "in", birthInfoIds).and("attfileboid", "in", fileBoIds)
                .and("qttype", "in", qtTypeIds);
        Map<String, List<ParentalLeaveGrantRecord>> res = new LinkedHashMap<>();
        for (DynamicObject row : DAO.loadDynamicObjectArray(new QFilter[]{filter})) {
            ParentalLeaveGrantRecord record = new ParentalLeaveGrantRecord();
            record.setId(row.getLong("id"));
            record.setAttFileBoId(row.getLong("attfileboid"));
            record.setEmployeeId(row.getLong("employee"));
            record.setBirthInfoId(row.getLong("birthinfoid"));
            record.setChildCount(row.getInt("childcount"));
            record.setBirthDate(row.getDate("birthdate"));
            record.setPeriodNum(row.getInt("periodnum"));
            record.setQtTypeId(row.getLong("qttype"));
            record.setGenStartDate(row.getDate("genstartdate"));
            record.setGenEndDate(row.getDate("genenddate"));
            long lineId = row.getLong("linedetailid");
            record.setLineDetailId(lineId == 0L ? null : lineId);
            record.setStatus(row.getString("status"));
            res.computeIfAbsent(record.getAttFileBoId() + "_" + record.getBirthInfoId(), k -> new ArrayList<>()).add(record);
        }
        for (List<ParentalLeaveGrantRecord> list : res.values()) {
            list.sort((a, b) -> Integer.compare(a.getPeriodNum(), b.getPeriodNum()));
        }
        return res;
    }

    /** Applies one runtime's changes: upserts the records, drops deleted ids, marks invalid ids "invalid". */
    static void apply(List<ParentalLeaveGrantRecord> records, Set<Long> deleteIds, Set<Long> invalidIds) {
        if (!deleteIds.isEmpty()) {
            DAO.deleteByFilter(new QFilter[]{new QFilter("id", "in", deleteIds)});
        }
        if (!invalidIds.isEmpty()) {
            DynamicObject[] rows = DAO.loadDynamicObjectArray(new QFilter[]{new QFilter("id", "in", invalidIds)});
            for (DynamicObject row : rows) {
                row.set("status", "invalid");
            }
            replace(rows);
        }
        if (records.isEmpty()) {
            return;
        }
        Map<Long, DynamicObject> rows = new LinkedHashMap<>();
        for (ParentalLeaveGrantRecord record : records) {
            if (record.getId() == null || record.getId() <= 0L) {
                record.setId(ID.genLongId());
            }
            DynamicObject row = DAO.generateEmptyDynamicObject();
            row.set("id", record.getId());
            row.set("attfileboid", record.getAttFileBoId());
            row.set("employee", record.getEmployeeId());
            row.set("birthinfoid", record.getBirthInfoId());
            row.set("childcount", record.getChildCount());
            row.set("birthdate", record.getBirthDate());
            row.set("periodnum", record.getPeriodNum());
            row.set("qttype", record.getQtTypeId());
            row.set("genstartdate", record.getGenStartDate());
            row.set("genenddate", record.getGenEndDate());
            row.set("linedetailid", record.getLineDetailId());
            row.set("status", record.getStatus());
            rows.put(record.getId(), row);
        }
        replace(rows.values().toArray(new DynamicObject[0]));
    }

    private static void replace(DynamicObject[] rows) {
        if (rows.length == 0) {
            return;
        }
        Set<Long> ids = new HashSet<>();
        for (DynamicObject row : rows) {
            ids.add(row.getLong("id"));
        }
        DAO.deleteByFilter(new QFilter[]{new QFilter("id", "in", ids.stream().collect(Collectors.toList()))});
        DAO.save(rows);
    }
}
