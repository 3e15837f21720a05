/*
 * Wraps a map from detail id to issue records so that lookups never return null. A null id, an
 * absent id or an empty record list each yield a fresh empty ArrayList.
 */
package kd.wtc.wtes.business.model.rlqt;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.hr.hbp.common.util.concurrent.NullableConcurrentHashMap;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtp.business.cumulate.trading.model.QTIssueRecord;

public class QTIssueRecordTable implements Serializable {

    private static final long serialVersionUID = 1L;

    private Map<Long, List<QTIssueRecord>> issueRecordmap = new NullableConcurrentHashMap<>(16);

    /**
     * Adopts the given map itself rather than copying it. A null map leaves the empty default in
     * place.
     */
    public static QTIssueRecordTable of(Map<Long, List<QTIssueRecord>> map){
        QTIssueRecordTable qtIssueRecordTable = new QTIssueRecordTable();
        if (map != null){
            qtIssueRecordTable.issueRecordmap = map;
        }
        return qtIssueRecordTable;
    }

    public List<QTIssueRecord> getIssueRecord(Long qtDetailId) {
        if (qtDetailId == null) {
            return new ArrayList<>();
        }
        List<QTIssueRecord> records = issueRecordmap.get(qtDetailId);
        // A non-empty hit returns the stored list itself, so changes made to it show up in the
        // table.
        return WTCCollections.isEmpty(records) ? new ArrayList<>() : records;
    }


}
