/* Stand-in for the wtp module (kd.wtc.wtp): stores the pre-adjustment snapshots of quota line details (wtp_qtlinedetailaj). */
package kd.wtc.wtp.business.cumulate.trading;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.id.ID;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtp.business.cumulate.trading.model.QTLineDetailAjRecord;

public class QTLineDetailAjRecordDBService {
    private static final QTLineDetailAjRecordDBService INSTANCE = new QTLineDetailAjRecordDBService();
    private final HRBaseServiceHelper dao = new HRBaseServiceHelper("wtp_qtlinedetailaj");

    public static QTLineDetailAjRecordDBService getInstance() {
        return INSTANCE;
    }

    /** Records matching the filter ("qtlinedetail" holds the line business id). */
    public List<QTLineDetailAjRecord> getQTLineDetailAjRecordList(QFilter filter) {
        List<QTLineDetailAjRecord> res = new ArrayList<>();
        for (DynamicObject row : dao.loadDynamicObjectArray(new QFilter[]{filter})) {
            QTLineDetailAjRecord record = new QTLineDetailAjRecord();
            record.setId(row.getLong("id"));
            record.setLineDetailId(row.getLong("qtlinedetail"));
            record.setOwnValue(row.getBigDecimal("ownvalue"));
            record.setUseStartDate(row.getDate("usestartdate"));
            record.setUseEndDate(row.getDate("useenddate"));
            record.setMdfyValue(row.getBigDecimal("mdfyvalue"));
            String ids = row.getString("detailmdfyids");
            if (ids != null && !ids.isEmpty()) {
                record.setDetailMdfyIds(Arrays.stream(ids.split(",")).map(Long::valueOf).collect(Collectors.toList()));
            }
            res.add(record);
        }
        return res;
    }

    /** Writes the records, replacing stored ones with the same id. */
    public void save(Collection<QTLineDetailAjRecord> records) {
        if (records.isEmpty()) {
            return;
        }
        DynamicObject[] rows = records.stream().map(record -> {
            if (record.getId() == null || record.getId() == 0L) {
                record.setId(ID.genLongId());
            }
            DynamicObject row = dao.generateEmptyDynamicObject();
            row.set("id", record.getId());
            row.set("qtlinedetail", record.getLineDetailId());
            row.set("ownvalue", record.getOwnValue());
            row.set("usestartdate", record.getUseStartDate());
            row.set("useenddate", record.getUseEndDate());
            row.set("mdfyvalue", record.getMdfyValue());
            if (record.getDetailMdfyIds() != null) {
                row.set("detailmdfyids", record.getDetailMdfyIds().stream().map(String::valueOf).collect(Collectors.joining(",")));
            }
            return row;
        }).toArray(DynamicObject[]::new);
        dao.deleteByFilter(new QFilter[]{new QFilter("id", "in", records.stream().map(QTLineDetailAjRecord::getId).collect(Collectors.toSet()))});
        dao.save(rows);
    }
}
