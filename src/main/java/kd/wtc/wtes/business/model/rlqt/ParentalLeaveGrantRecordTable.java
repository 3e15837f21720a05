/*
 * Keeps the parental leave grant records of one run in lists keyed by "attFileBoId_birthInfoId".
 * Side lists track what the run changes. upsertByPeriodNum writes records and logs every written
 * record as dirty. deleteAllDraft collects the ids of draft records to delete. The pending-invalid
 * list is supplied from outside and reduced to ids on demand. The getters expose these live
 * collections so that later steps can persist them.
 */
package kd.wtc.wtes.business.model.rlqt;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtp.business.cumulate.trading.model.ParentalLeaveGrantRecord;

/**
 * 育儿假 发放记录表
 *
 */
public class ParentalLeaveGrantRecordTable implements Serializable {

    /**
     * Serialization version of this record table.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Key: attFileBoId_birthInfoId 对应 发放记录列表
     */
    private Map<String, List<ParentalLeaveGrantRecord>> recordMap = new HashMap<>(16);

    /**
     * 待作废的 发放记录
     */
    private List<ParentalLeaveGrantRecord> pendingInvalidRecords = new ArrayList<>();

    /**
     * 本次运算产生变动的发放记录
     */
    private final List<ParentalLeaveGrantRecord> dirtyBirthInfoRecords = new ArrayList<>();

    /**
     * 需要删除的发放记录ID
     */
    private final Set<Long> deletedRecordIds = new HashSet<>();

    /**
     * A single shared instance that is reused wherever it is referenced.
     */
    public static final ParentalLeaveGrantRecordTable EMPTY = new ParentalLeaveGrantRecordTable();

    /**
     * A null map gives a table backed by an empty HashMap. Otherwise the entries are copied into a
     * new ConcurrentHashMap, while the record lists inside are still the caller's lists.
     */
    public static ParentalLeaveGrantRecordTable of(Map<String, List<ParentalLeaveGrantRecord>> map) {
        ParentalLeaveGrantRecordTable table = new ParentalLeaveGrantRecordTable();
        if (map != null) {
            table.recordMap = new ConcurrentHashMap<>(map);
        }
        return table;
    }

    /**
     * For example, file 12 and birth info 34 give the key "12_34".
     */
    public static String makeKey(long attFileBoId, long birthInfoId) {
        return attFileBoId + "_" + birthInfoId;
    }

    /**
     * 查询
     */
    public List<ParentalLeaveGrantRecord> getByFileBoIdAndBirthInfoId(long attFileBoId, long birthInfoId, long qtTypleId) {
        // A zero for any of the three ids is treated as not given, so the method returns a new
        // empty list without a lookup.
        if (attFileBoId == 0 || birthInfoId == 0 || qtTypleId == 0) {
            return new ArrayList<>();
        }

        String key = makeKey(attFileBoId, birthInfoId);
        List<ParentalLeaveGrantRecord> records = recordMap.get(key);
        if (WTCCollections.isEmpty(records)) {
            return new ArrayList<>();
        }
        // Filters to the requested quota type into a new list. Editing that list leaves the table
        // unchanged, but the record objects are shared.
        return records.stream().filter(record -> qtTypleId == record.getQtTypeId())
                .collect(Collectors.toList());
    }

    /**
     * 查询非作废的
     */
    public List<ParentalLeaveGrantRecord> getNoInvalidByFileBoIdAndBirthInfoId(long attFileBoId, long birthInfoId, long qtTypleId) {
        if (attFileBoId == 0 || birthInfoId == 0 || qtTypleId == 0) {
            return new ArrayList<>();
        }

        String key = makeKey(attFileBoId, birthInfoId);
        List<ParentalLeaveGrantRecord> records = recordMap.get(key);
        if (WTCCollections.isEmpty(records)) {
            return new ArrayList<>();
        }
        // Same as getByFileBoIdAndBirthInfoId, and also drops records whose status is exactly
        // "invalid".
        records = records.stream().filter(record -> qtTypleId == record.getQtTypeId())
                .filter(record -> !"invalid".equals(record.getStatus()))
                .collect(Collectors.toList());

        return records;
    }

    /**
     * Stores the caller's list itself. getPendingInvalidRecordIds later iterates it, so it should
     * not be null.
     */
    public void setPendingInvalidRecords(List<ParentalLeaveGrantRecord> pendingInvalidRecords) {
        this.pendingInvalidRecords = pendingInvalidRecords;
    }

    public Set<Long> getPendingInvalidRecordIds() {
        Set<Long> ids = new HashSet<>(16);
        for (ParentalLeaveGrantRecord record : pendingInvalidRecords) {
            // Records without an id or with a non-positive id are skipped, so only persisted
            // records are returned.
            if (record.getId() != null && record.getId() > 0) {
                ids.add(record.getId());
            }
        }
        return ids;
    }


    /**
     * 按期数新增或更新 发放记录
     */
    public void upsertByPeriodNum(long birthInfoId, int periodNum, ParentalLeaveGrantRecord record) {
        // The key takes the file id from the record but the birth info id from the argument.
        String key = makeKey(record.getAttFileBoId(), birthInfoId);
        // The first upsert for a key creates its list.
        List<ParentalLeaveGrantRecord> records = recordMap.computeIfAbsent(key, k -> new ArrayList<>());

        boolean replaced = false;
        // Only the first record with a matching period number is considered.
        for (int i = 0; i < records.size(); i++) {
            ParentalLeaveGrantRecord existing = records.get(i);
            if (existing.getPeriodNum() == periodNum) {

                // If the found record differs in the fields checked by isSameRecord, it is
                // replaced in place; an identical one is kept. The new record is appended only
                // when no record has the period number.
                if (!isSameRecord(existing, record)) {
                    records.set(i, record);
                }
                replaced = true;
                break;
            }
        }
        if (!replaced) {
            records.add(record);
        }

        // Every call logs the record as dirty, even when nothing was replaced, so the same period
        // can appear several times in the dirty list.
        dirtyBirthInfoRecords.add(record);
    }

    /**
     * 两条记录是否等同
     * @param oldRecord 旧数据
     * @param newRecord 新数据
     * @return true 等同，false 不等同
     */
    private boolean isSameRecord(ParentalLeaveGrantRecord oldRecord, ParentalLeaveGrantRecord newRecord) {
        // The same reference counts as equal, including when both are null.
        if (oldRecord == newRecord) {
            return true;
        }
        if (oldRecord == null || newRecord == null) {
            return false;
        }
        // Only id, file bo id, birth info id, period number, line detail id and status are
        // compared. Fields such as quota type id are ignored.
        return Objects.equals(oldRecord.getId(), newRecord.getId()) &&
                Objects.equals(oldRecord.getAttFileBoId(), newRecord.getAttFileBoId()) &&
                Objects.equals(oldRecord.getBirthInfoId(), newRecord.getBirthInfoId()) &&
                oldRecord.getPeriodNum() == newRecord.getPeriodNum() &&
                Objects.equals(oldRecord.getLineDetailId(), newRecord.getLineDetailId()) &&
                Objects.equals(oldRecord.getStatus(), newRecord.getStatus());
    }


    /**
     * A null quota type id returns at once. For the given file and birth info, every record of
     * that type with status "draft" and a positive id has its id added to deletedRecordIds.
     */
    public void deleteAllDraft(Long attFileBoId, Long birthInfoId, Long qtTypleId) {
        if (qtTypleId == null) {
            return;
        }

        String key = makeKey(attFileBoId, birthInfoId);
        List<ParentalLeaveGrantRecord> records = recordMap.get(key);
        if (records != null) {
            List<ParentalLeaveGrantRecord> tableRecords = records;
            // Builds a new list that holds only the records of the requested type.
            records = records.stream().filter(record -> qtTypleId.equals(record.getQtTypeId())).collect(Collectors.toList());
            Iterator<ParentalLeaveGrantRecord> it = records.iterator();
            while (it.hasNext()) {
                ParentalLeaveGrantRecord r = it.next();
                if ("draft".equals(r.getStatus())) {
                    // Drafts that were never saved have no positive id and add nothing to the
                    // delete set.
                    if (r.getId() != null && r.getId() > 0) {
                        deletedRecordIds.add(r.getId());
                    }
                    it.remove();
                    tableRecords.removeIf(x -> x == r);
                }
            }
        }
    }

    /**
     * Live list of every record written through upsertByPeriodNum during this run.
     */
    public List<ParentalLeaveGrantRecord> getDirtyBirthInfoRecords() {
        return dirtyBirthInfoRecords;
    }

    /**
     * Live set filled by deleteAllDraft. Duplicate ids collapse.
     */
    public Set<Long> getDeletedRecordIds() {
        return deletedRecordIds;
    }

    /**
     * Returns whatever list was last set, or the initial empty list.
     */
    public List<ParentalLeaveGrantRecord> getPendingInvalidRecords() {
        return pendingInvalidRecords;
    }
}
