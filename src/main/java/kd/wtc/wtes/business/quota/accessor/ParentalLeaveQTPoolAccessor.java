/*
 * Restricts the quota pool to the line details recorded in parental-leave grant records for one
 * birth record. At construction it reads the birth-info id from the context's current detail logic
 * key, together with the grant-record table stored under the init param "QT_PL_GRANT_RECORD". From
 * these it builds a whitelist of line-detail bids for this file's bid and the context's quota
 * type. Every accessor method then asks QTPoolHolder for the full result and keeps only entries
 * whose bid is in the whitelist. An empty whitelist therefore makes every lookup return an empty
 * result rather than the unfiltered pool.
 */
package kd.wtc.wtes.business.quota.accessor;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.wtc.wtes.business.model.AttFileModel;
import kd.wtc.wtes.business.model.rlqt.ParentalLeaveGrantRecordTable;
import kd.wtc.wtes.business.model.rlqt.QTPoolHolder;
import kd.wtc.wtes.business.quota.std.QuotaContextStd;
import kd.wtc.wtes.business.quota.util.QuotaContextUtil;
import kd.wtc.wtp.business.cumulate.formula.QTTieLineDetail;
import kd.wtc.wtp.business.cumulate.trading.model.DetailLogicKey;
import kd.wtc.wtp.business.cumulate.trading.model.ParentalLeaveGrantRecord;
import kd.wtc.wtp.business.cumulate.trading.model.QTLineDetail;

public class ParentalLeaveQTPoolAccessor implements QTPoolAccessor {

    private static final Log LOG = LogFactory.getLog(ParentalLeaveQTPoolAccessor.class);
    private final QTPoolHolder qtPoolHolder;
    /**
     * Fixed once in the constructor; the instance is bound to the context it was built with.
     */
    private final Set<Long> lineDetailIdWhitelist;

    public ParentalLeaveQTPoolAccessor(QTPoolHolder qtPoolHolder, QuotaContextStd contextstd) {
        this.qtPoolHolder = qtPoolHolder;
        this.lineDetailIdWhitelist = loadWhitelistFromCache(contextstd);
    }

    private Set<Long> loadWhitelistFromCache(QuotaContextStd contextstd) {
        // The extra dimension key carries the birth-info id as text; Long.valueOf throws
        // NumberFormatException out of the constructor when it is null or not numeric, but only
        // after the table check below.
        String birthInfoIdStr = contextstd.getCurDetailLogicKey().getExtraDimensionKey();
        ParentalLeaveGrantRecordTable grantRecordTable = (ParentalLeaveGrantRecordTable) contextstd.getInitParam("QT_PL_GRANT_RECORD");
        // With no grant table in the context the whitelist is empty, so every lookup through this
        // accessor returns nothing.
        if (grantRecordTable == null) {
            return Collections.emptySet();
        }
        AttFileModel attFileModel = QuotaContextUtil.getAttFileModle(contextstd);
        Long birthInfoId = Long.valueOf(birthInfoIdStr);
        List<ParentalLeaveGrantRecord> records = grantRecordTable.getByFileBoIdAndBirthInfoId(attFileModel.getBid(), birthInfoId, contextstd.getQuotaTypeId());

        if (records == null || records.isEmpty()) {
            return Collections.emptySet();
        }

        // Null and zero ids are dropped, and repeated ids across records collapse into one set
        // entry.
        return records.stream()
                .map(ParentalLeaveGrantRecord::getLineDetailId)
                .filter(id -> id != null && id != 0L)
                .collect(Collectors.toSet());
    }

    private List<QTLineDetail> filterByWhitelist(List<QTLineDetail> details) {
        // The whitelist is checked first, so an empty whitelist returns an empty list even when
        // details is null.
        if (lineDetailIdWhitelist.isEmpty()) {
            return Collections.emptyList();
        }
        if (details == null || details.isEmpty()) {
            return Collections.emptyList();
        }
        return details.stream()
                .filter(detail -> lineDetailIdWhitelist.contains(detail.getBid()))
                .collect(Collectors.toList());
    }

    private QTTieLineDetail[] filterTieLineDetailsByWhitelist(QTTieLineDetail[] details) {
        if (lineDetailIdWhitelist.isEmpty()) {
            return new QTTieLineDetail[0];
        }
        if (details == null || details.length == 0) {
            return new QTTieLineDetail[0];
        }
        List<QTTieLineDetail> filtered = Arrays.stream(details)
                .filter(detail -> lineDetailIdWhitelist.contains(detail.getBid()))
                .collect(Collectors.toList());
        // Always returns a new array, even when every element passes the filter.
        return filtered.toArray(new QTTieLineDetail[0]);
    }

    private Set<Long> filterIdsByWhitelist(Set<Long> ids) {
        if (lineDetailIdWhitelist.isEmpty()) {
            return Collections.emptySet();
        }
        if (ids == null || ids.isEmpty()) {
            return Collections.emptySet();
        }
        // Here the ids themselves are compared with the whitelist, not detail bids.
        return ids.stream()
                .filter(lineDetailIdWhitelist::contains)
                .collect(Collectors.toSet());
    }

    @Override
    public List<QTLineDetail> getOldDetails(Long attFileBoId, int periodNum, Long qtTypeId) {
        List<QTLineDetail> allDetails = qtPoolHolder.getQtPoolByFileBoId(attFileBoId, periodNum, qtTypeId);
        // The holder is still queried in full; filtering happens afterwards on the returned list.
        return filterByWhitelist(allDetails);
    }

    @Override
    public List<QTLineDetail> getLastCalLine(DetailLogicKey curDetailLogicKey, String source) {
        List<QTLineDetail> allDetails = qtPoolHolder.getLastCalLine(curDetailLogicKey, source);
        return filterByWhitelist(allDetails);
    }

    @Override
    public Set<Long> getOldDBLineDetailIds(DetailLogicKey key) {
        Set<Long> allIds = qtPoolHolder.getOldDBLineDetailId(key);
        return filterIdsByWhitelist(allIds);
    }

    @Override
    public QTTieLineDetail[] getOldQTTieLineDetails(Long attFileBoId, Long qtTypeId, long cycSetId, int periodNum) {
        QTTieLineDetail[] allDetails = qtPoolHolder.getOldQTTieLineDetail(attFileBoId, qtTypeId, cycSetId, periodNum);
        return filterTieLineDetailsByWhitelist(allDetails);
    }

    @Override
    public List<QTLineDetail> getBeforeCurPeriodNumQtPool(Long attFileBoId, int periodNum, Long qtTypeId) {
        List<QTLineDetail> allDetails = qtPoolHolder.getBeforeCurPeriodNumQtPool(attFileBoId, periodNum, qtTypeId);
        return filterByWhitelist(allDetails);
    }
}
