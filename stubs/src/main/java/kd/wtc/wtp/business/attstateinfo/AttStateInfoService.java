/* Stand-in for the wtp module (kd.wtc.wtp): reads and updates the attendance state ledger (wtp_attstateinfo, one row per attendance file). */
package kd.wtc.wtp.business.attstateinfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.id.ID;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtp.common.model.attstateinfo.AttStateInfoBO;

public class AttStateInfoService {
    private static final AttStateInfoService INSTANCE = new AttStateInfoService();
    private final HRBaseServiceHelper dao = new HRBaseServiceHelper("wtp_attstateinfo");

    public static AttStateInfoService getInstance() {
        return INSTANCE;
    }

    public List<AttStateInfoBO> queryAttStateInfoByBoid(List<Long> attFileBoIds) {
        List<AttStateInfoBO> res = new ArrayList<>();
        for (DynamicObject row : load(attFileBoIds).values()) {
            AttStateInfoBO bo = new AttStateInfoBO();
            bo.setId(row.getLong("id"));
            bo.setFileBoid(row.getLong("attfileboid"));
            bo.setAccountTo(row.getDate("accountto"));
            bo.setLockTo(row.getDate("lockto"));
            bo.setStorageTo(row.getDate("storageto"));
            bo.setAllowReaccountTime(row.getDate("allowreaccounttime"));
            bo.setFrozenStartDate(row.getDate("frozenstartdate"));
            bo.setFronzenEnDate(row.getDate("frozenenddate"));
            bo.setInfoExc(row.getBoolean("isinfoexc"));
            bo.setExcStartDate(row.getDate("excstartdate"));
            bo.setExcEndDate(row.getDate("excenddate"));
            res.add(bo);
        }
        return res;
    }

    /** Sets each file's "accountto" date (a null date clears it); files without a row get one. */
    public void accountTo(Map<Long, Date> accountToByFile) {
        Map<Long, Map<String, Object>> changes = new HashMap<>();
        for (Map.Entry<Long, Date> e : accountToByFile.entrySet()) {
            Map<String, Object> change = new HashMap<>();
            change.put("accountto", e.getValue());
            changes.put(e.getKey(), change);
        }
        updateExcInfoAndAccountTo(changes, accountToByFile.keySet());
    }

    /** Writes the given field values onto the rows of the listed files. */
    public void updateExcInfoAndAccountTo(Map<Long, Map<String, Object>> changesByFile, Collection<Long> attFileBoIds) {
        if (attFileBoIds == null || attFileBoIds.isEmpty()) {
            return;
        }
        Map<Long, DynamicObject> rows = load(attFileBoIds);
        List<DynamicObject> toSave = new ArrayList<>();
        for (Long fileBoId : attFileBoIds) {
            Map<String, Object> change = changesByFile.get(fileBoId);
            if (change == null) {
                continue;
            }
            DynamicObject row = rows.get(fileBoId);
            if (row == null) {
                row = dao.generateEmptyDynamicObject();
                row.set("id", ID.genLongId());
                row.set("attfileboid", fileBoId);
            }
            for (Map.Entry<String, Object> e : change.entrySet()) {
                row.set(e.getKey(), e.getValue());
            }
            toSave.add(row);
        }
        if (toSave.isEmpty()) {
            return;
        }
        List<Long> ids = new ArrayList<>();
        for (DynamicObject row : toSave) {
            ids.add(row.getLong("id"));
        }
        dao.deleteByFilter(new QFilter[]{new QFilter("id", "in", ids)});
        dao.save(toSave.toArray(new DynamicObject[0]));
    }

    private Map<Long, DynamicObject> load(Collection<Long> attFileBoIds) {
        Map<Long, DynamicObject> res = new HashMap<>();
        if (attFileBoIds == null || attFileBoIds.isEmpty()) {
            return res;
        }
        for (DynamicObject row : dao.loadDynamicObjectArray(new QFilter[]{new QFilter("attfileboid", "in", attFileBoIds)})) {
            res.putIfAbsent(row.getLong("attfileboid"), row);
        }
        return res;
    }
}
