/*
 * Stored daily record details of a run, as person id (or attendance file bo id) to day to item
 * id to detail. Entries are dropped once a person's or file's line is done, to free memory.
 */
package kd.wtc.wtes.business.model.attrecord;

import java.time.LocalDate;
import java.util.Collections;
import java.util.Map;

public class AttRecordDetailTable {

    private final Map<Long, Map<LocalDate, Map<Long, AttRecordDetailSingle>>> byPersonId;

    private final Map<Long, Map<LocalDate, Map<Long, AttRecordDetailSingle>>> byFileBoId;

    public AttRecordDetailTable(Map<Long, Map<LocalDate, Map<Long, AttRecordDetailSingle>>> byPersonId) {
        this(byPersonId, Collections.emptyMap());
    }

    public AttRecordDetailTable(Map<Long, Map<LocalDate, Map<Long, AttRecordDetailSingle>>> byPersonId,
                                Map<Long, Map<LocalDate, Map<Long, AttRecordDetailSingle>>> byFileBoId) {
        this.byPersonId = byPersonId;
        this.byFileBoId = byFileBoId;
    }

    public Map<LocalDate, Map<Long, AttRecordDetailSingle>> getByPersonId(long attPersonId) {
        return byPersonId.get(attPersonId);
    }

    public Map<LocalDate, Map<Long, AttRecordDetailSingle>> getByFileBoId(long fileBoId) {
        return byFileBoId.get(fileBoId);
    }

    public void removeByPersonId(long attPersonId) {
        if (!byPersonId.isEmpty()) {
            byPersonId.remove(attPersonId);
        }
    }

    public void removeByFileBoId(long fileBoId) {
        if (!byFileBoId.isEmpty()) {
            byFileBoId.remove(fileBoId);
        }
    }
}
