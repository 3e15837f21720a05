/*
 * Loads issue records for the quota line details of the calculation's regular quota types and
 * groups them by line detail id, under category QT_DETAIL_ISSUE. It reads the QT_POOL holder and
 * follows every file BoId of the attendance subjects to its quota pools and line details. Only
 * line details that pass the source, busstatus and type checks are kept. It then loads matching
 * rows from wtte_issuerecord and turns each one into a QTIssueRecord with its installment periods.
 * Each early return gives an empty QTIssueRecordTable.
 */
package kd.wtc.wtes.business.quota.init;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.util.third.util.StringUtils;
import kd.wtc.wtes.business.model.attcaltask.AttPersonRange;
import kd.wtc.wtes.business.model.rlqt.QTIssueRecordTable;
import kd.wtc.wtes.business.model.rlqt.QTPoolHolder;
import kd.wtc.wtes.business.quota.model.QuotaDetailType;
import kd.wtc.wtes.common.constants.QTIssueConstans;
import kd.wtc.wtes.common.util.CollectionUtils;
import kd.wtc.wtp.business.cumulate.calculate.model.result.QTPool;
import kd.wtc.wtp.business.cumulate.trading.model.InstallmentPeriod;
import kd.wtc.wtp.business.cumulate.trading.model.QTIssueRecord;
import kd.wtc.wtp.business.cumulate.trading.model.QTLineDetail;

/**
 * @Description: 已发放记录初始化
 */
public class TieInitQTIssueRecordForQuota implements QuotaParamInitializer {
    /**
     * Helper bound to wtte_issuerecord, one per initializer instance, and used only by
     * queryIssueRecords.
     */
    HRBaseServiceHelper baseHelper = new HRBaseServiceHelper("wtte_issuerecord");

    @Override
    public QuotaInitParamResult init(QuotaInitParamRequest initRequest) throws QuotaParamInitException {
        QTPoolHolder qtPoolHolder = (QTPoolHolder)initRequest.getInitParams().get("QT_POOL");
        List<Long> regQtTypeIds = initRequest.getRequest().getRegQtTypeIds();
        // Only regular quota type ids are used here; dynamic ids are not merged in, and without
        // regular ids nothing is queried.
        if (CollectionUtils.isEmpty(regQtTypeIds)) {
            return QuotaInitParamResult.success(new QTIssueRecordTable());
        }
        Set<Long> qtLineDetailIds = getValidQtLineDetailIds(initRequest, qtPoolHolder, regQtTypeIds);
        if (qtLineDetailIds.isEmpty()) {
            return QuotaInitParamResult.success(new QTIssueRecordTable());
        }
        DynamicObject[] dynamicObjects = queryIssueRecords(qtLineDetailIds);
        // Grouping uses getQtDetailId, which is filled from the qtdetailid.id column. Several
        // issue records for one line detail therefore share one list.
        Map<Long, List<QTIssueRecord>> qtIssueRecordMap = Arrays.stream(dynamicObjects)
                .map(TieInitQTIssueRecordForQuota::createNewDistributionRecord)
                .collect(Collectors.groupingBy(QTIssueRecord::getQtDetailId));
        return QuotaInitParamResult.success(QTIssueRecordTable.of(qtIssueRecordMap));
    }

    private static QTIssueRecord createNewDistributionRecord(DynamicObject dynamicObject) {
        QTIssueRecord record = new QTIssueRecord();
        record.setInstallmentIssue(dynamicObject.getString("installmentissue"));
        record.setOwnValue(dynamicObject.getBigDecimal("ownvalue"));
        record.setQtDetailId(dynamicObject.getLong("qtdetailid.id"));
        record.setBusStatus(dynamicObject.getString("busstatus"));
        record.setInstallmentIssueDate(dynamicObject.getString("installmentissuedate"));
        record.setId(dynamicObject.getLong("id"));
        DynamicObjectCollection dynamicObjects = dynamicObject
                .getDynamicObjectCollection("entryentity");
        // Each entryentity row becomes one InstallmentPeriod with its issue quota and issue day,
        // in the collection's order.
        record.setInstallmentPeriods(dynamicObjects.stream().map(entryRow -> {
            InstallmentPeriod priod = new InstallmentPeriod();
            priod.setIssueQuota(entryRow.getBigDecimal("issuequota"));
            priod.setIssueDate(entryRow.getDate("issueday"));
            return priod;
        }).collect(Collectors.toList()));
        return record;
    }

    /**
     * A line detail's bid is kept only when its source maps to CUR_PERIOD_GEN or BO_SETTLEMENT,
     * its busstatus equals "0" and its quota type id is in regQtTypeIds. File BoIds without a pool
     * and pools without line details are skipped.
     */
    private Set<Long> getValidQtLineDetailIds(QuotaInitParamRequest initRequest, QTPoolHolder qtPoolHolder, List<Long> regQtTypeIds) {
        List<AttPersonRange> attPersonRanges = initRequest.getAttSubjects();
        return attPersonRanges.stream().map(AttPersonRange::getAllFileBoIdList)
                .flatMap(Collection::stream).map(qtPoolHolder::getQtPoolByFileBoId)
                .filter(Objects::nonNull).flatMap(Collection::stream)
                .map(QTPool::getLineDetailList).filter(Objects::nonNull)
                .flatMap(Collection::stream).filter(this::isSystemOrSettlementQuota)
                .filter(qtLineDetail -> "0".equals(qtLineDetail.getBusstatus()))
                .filter(qtLineDetail -> regQtTypeIds.contains(qtLineDetail.getQtTypeId())).filter(Objects::nonNull)
                .map(QTLineDetail::getBid).collect(Collectors.toSet());
    }

    /**
     * busstatus "0" is required on both the pool line detail and the issue record. Only the fields
     * in QTIssueConstans.SELECTS, joined with commas, are loaded, so createNewDistributionRecord
     * can read only those.
     */
    private DynamicObject[] queryIssueRecords(Set<Long> qtLineDetailIds) {
        QFilter qFilter = new QFilter("qtdetailid", "in", qtLineDetailIds);
        qFilter.and("busstatus", "=", "0");
        return baseHelper.load(StringUtils.join(QTIssueConstans.SELECTS, ','), new QFilter[] {qFilter});
    }

    /**
     * Source codes are resolved through QuotaDetailType.of, and only the two listed types pass.
     */
    private boolean isSystemOrSettlementQuota(QTLineDetail qtLineDetail) {
        String source = qtLineDetail.getSource();
        QuotaDetailType quotaDetailType = QuotaDetailType.of(source);
        return QuotaDetailType.CUR_PERIOD_GEN == quotaDetailType || QuotaDetailType.BO_SETTLEMENT == quotaDetailType;
    }

    @Override
    public String category() {
        return "QT_DETAIL_ISSUE";
    }
}
