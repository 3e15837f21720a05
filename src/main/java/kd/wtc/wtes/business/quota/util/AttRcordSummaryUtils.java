/*
 * Sums attendance record values of the current chain's attendance file (or else of the person)
 * over a date range, from the daily attendance record details loaded for the quota run
 * ("QT_ATT_RECORD_DETAIL"). Items are identified by the attendance item id; condition parameters
 * naming an item carry its id as text.
 */
package kd.wtc.wtes.business.quota.util;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtes.business.model.attcaltask.AttFileInfo;
import kd.wtc.wtes.business.model.attrecord.AttRecordDetailSingle;
import kd.wtc.wtes.business.model.attrecord.AttRecordDetailTable;
import kd.wtc.wtes.business.model.rlqt.AttRecordDetailHolder;
import kd.wtc.wtes.business.quota.std.QuotaContextStd;

public final class AttRcordSummaryUtils {

    private AttRcordSummaryUtils() {
    }

    /**
     * The total of the item over the days from start to end, both included; zero without records.
     */
    public static BigDecimal getAttRcordSummary(QuotaContextStd context, long attItemId, Date startDate, Date endDate) {
        Map<LocalDate, Map<Long, AttRecordDetailSingle>> records = getRecords(context);
        if (records.isEmpty() || startDate == null || endDate == null) {
            return BigDecimal.ZERO;
        }
        LocalDate start = WTCDateUtils.toLocalDate(startDate);
        LocalDate end = WTCDateUtils.toLocalDate(endDate);
        BigDecimal sum = BigDecimal.ZERO;
        for (Map.Entry<LocalDate, Map<Long, AttRecordDetailSingle>> entry : records.entrySet()) {
            LocalDate day = entry.getKey();
            if (day == null || day.isBefore(start) || day.isAfter(end) || entry.getValue() == null) {
                continue;
            }
            AttRecordDetailSingle single = entry.getValue().get(attItemId);
            if (single != null && single.getValue() != null) {
                sum = sum.add(single.getValue());
            }
        }
        return sum;
    }

    /**
     * The total of each parameter's item over the range, keyed by the parameter; parameters that
     * are not item ids are left out.
     */
    public static Map<String, Object> getAttRcordSummaryList(QuotaContextStd context, Set<String> params, Date startDate, Date endDate) {
        Map<String, Object> result = new HashMap<>(16);
        if (params == null) {
            return result;
        }
        for (String param : params) {
            Long attItemId = parseId(param);
            if (attItemId != null) {
                result.put(param, getAttRcordSummary(context, attItemId, startDate, endDate));
            }
        }
        return result;
    }

    private static Map<LocalDate, Map<Long, AttRecordDetailSingle>> getRecords(QuotaContextStd context) {
        AttRecordDetailHolder holder = (AttRecordDetailHolder) context.getInitParam("QT_ATT_RECORD_DETAIL");
        AttRecordDetailTable table = holder == null ? null : holder.getAttRecordDetailTable();
        if (table == null) {
            return Collections.emptyMap();
        }
        Map<LocalDate, Map<Long, AttRecordDetailSingle>> records = null;
        AttFileInfo attFileInfo = context.getAttSubjectEntry().getCurrentChainAttFileInfo();
        if (attFileInfo != null && attFileInfo.getAttFileBaseBoId() != null) {
            records = table.getByFileBoId(attFileInfo.getAttFileBaseBoId());
        }
        if (records == null) {
            records = table.getByPersonId(context.getAttPersonId());
        }
        return records == null ? Collections.emptyMap() : records;
    }

    private static Long parseId(String param) {
        if (param == null) {
            return null;
        }
        try {
            return Long.valueOf(param.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
