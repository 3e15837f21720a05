/* Stand-in for the wtp module (kd.wtc.wtp): stores carry-down records of quota line details (wtp_qtcarryrecord). */
package kd.wtc.wtp.business.cumulate.trading;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.id.ID;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtp.business.cumulate.trading.model.QTCarryDownRecord;

public class QTCarryRecordDBService {
    private static final QTCarryRecordDBService INSTANCE = new QTCarryRecordDBService();
    private final HRBaseServiceHelper dao = new HRBaseServiceHelper("wtp_qtcarryrecord");

    public static QTCarryRecordDBService getInstance() {
        return INSTANCE;
    }

    /** Records matching the filter ("qtlinedetail" holds the line business id). */
    public List<QTCarryDownRecord> getQTCarryDownRecordList(QFilter filter) {
        List<QTCarryDownRecord> res = new ArrayList<>();
        for (DynamicObject row : dao.loadDynamicObjectArray(new QFilter[]{filter})) {
            QTCarryDownRecord record = new QTCarryDownRecord();
            record.setId(row.getLong("id"));
            record.setQtlineDetailId(row.getLong("qtlinedetail"));
            record.setCarryMethod(row.getString("carrymethod"));
            record.setDpMode(row.getString("dpmode"));
            record.setCarryDownedValue(row.getBigDecimal("carrydownedvalue"));
            record.setPastValue(row.getBigDecimal("pastvalue"));
            record.setSettlementValue(row.getBigDecimal("settlementvalue"));
            record.setDepartValue(row.getBigDecimal("departvalue"));
            record.setCdCanBeOdValue(row.getBigDecimal("cdcanbeodvalue"));
            record.setCanBeodInvlidvalue(row.getBigDecimal("canbeodinvlidvalue"));
            record.setCarryDownedValueId(row.getLong("carrydownedvalueid"));
            record.setPastValueId(row.getLong("pastvalueid"));
            record.setSettlementValueId(row.getLong("settlementvalueid"));
            record.setInvalidOdValueId(row.getLong("invalidodvalueid"));
            res.add(record);
        }
        return res;
    }

    /** Writes the records; a line keeps one record, so older ones of the same lines are dropped. */
    public void save(Collection<QTCarryDownRecord> records) {
        if (records.isEmpty()) {
            return;
        }
        dao.deleteByFilter(new QFilter[]{new QFilter("qtlinedetail", "in",
                records.stream().map(QTCarryDownRecord::getQtlineDetailId).collect(Collectors.toSet()))});
        DynamicObject[] rows = records.stream().map(record -> {
            if (record.getId() == null || record.getId() == 0L) {
                record.setId(ID.genLongId());
            }
            DynamicObject row = dao.generateEmptyDynamicObject();
            row.set("id", record.getId());
            row.set("qtlinedetail", record.getQtlineDetailId());
            row.set("carrymethod", record.getCarryMethod());
            row.set("dpmode", record.getDpMode());
            row.set("carrydownedvalue", record.getCarryDownedValue());
            row.set("pastvalue", record.getPastValue());
            row.set("settlementvalue", record.getSettlementValue());
            row.set("departvalue", record.getDepartValue());
            row.set("cdcanbeodvalue", record.getCdCanBeOdValue());
            row.set("canbeodinvlidvalue", record.getCanBeodInvlidvalue());
            row.set("carrydownedvalueid", record.getCarryDownedValueId());
            row.set("pastvalueid", record.getPastValueId());
            row.set("settlementvalueid", record.getSettlementValueId());
            row.set("invalidodvalueid", record.getInvalidOdValueId());
            return row;
        }).toArray(DynamicObject[]::new);
        dao.save(rows);
    }
}
