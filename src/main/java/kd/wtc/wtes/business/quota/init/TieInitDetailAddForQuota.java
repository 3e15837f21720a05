/*
 * Loads quota append-detail rows for the attendance files and quota types of one calculation and
 * returns them as QuotaDetailAddData under category QT_ADD. In deduct-chain account mode it skips
 * the query entirely. Otherwise it merges dynamic and regular quota type ids and gathers every
 * file BoId from the attendance subjects. The lower date bound comes from the QT_ATT_RECORD_DETAIL
 * holder, or from the request start date if the holder has none, and the upper bound is the
 * request end date. It then queries wtte_quotadetailadd with the filters from getQueryCondition,
 * so QT_ATT_RECORD_DETAIL must already be in the init params before init runs.
 */
package kd.wtc.wtes.business.quota.init;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.util.QTAccountModeHelper;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtes.business.model.attcaltask.AttPersonRange;
import kd.wtc.wtes.business.model.rlqt.AttRecordDetailHolder;
import kd.wtc.wtes.business.quota.model.QuotaDetailAddData;
import kd.wtc.wtes.common.util.CollectionUtils;

/**
 * @Description: 假期余额，非扣减链模式，额度追加明细初始化
 */
public class TieInitDetailAddForQuota implements QuotaParamInitializer {

    private final static Log LOG = LogFactory.getLog(TieInitDetailAddForQuota.class);

    /**
     * Field list passed to queryOriginalArray; it reads entry-level paths and the header fields id
     * and isdpconvert together. Consumers of QuotaDetailAddData can only rely on the columns
     * listed here.
     */
    private static final String QUERY_PROP = "entryentity.quotatype.id,id,entryentity.attfilebase.id,"
        + "entryentity.attfilebase.boid,entryentity.value,entryentity.genestartdate,entryentity.useenddate,"
        + "entryentity.usestartdate,isdpconvert";

    private final HRBaseServiceHelper quotaDetailAddServiceHelper = new HRBaseServiceHelper("wtte_quotadetailadd");

    @Override
    public QuotaInitParamResult init(QuotaInitParamRequest initRequest) throws QuotaParamInitException {

        // Deduct-chain mode returns a wrapped null rather than an empty array, so readers of
        // QuotaDetailAddData see null in that mode.
        if (QTAccountModeHelper.isDeductChain(initRequest.getRequest().getAccountMode())) {
            return QuotaInitParamResult.success(QuotaDetailAddData.of(null));
        }

        if (LOG.isDebugEnabled()) {
            LOG.debug("TieInitDetailAddForQuota{}", initRequest.getRequest().getVersion());
        }
        // Dynamic ids come first, then regular ids, and either list is skipped when null or empty.
        // Duplicates are kept, which has no effect inside an "in" filter.
        List<Long> qtTypeIds = Lists.newArrayListWithExpectedSize(16);
        List<Long> dyQtTypeIds = initRequest.getRequest().getDyQtTypeIds();
        if(!CollectionUtils.isEmpty(dyQtTypeIds)){
            qtTypeIds.addAll(dyQtTypeIds);
        }
        List<Long> regQtTypeIds = initRequest.getRequest().getRegQtTypeIds();
        if(!CollectionUtils.isEmpty(regQtTypeIds)){
            qtTypeIds.addAll(regQtTypeIds);
        }
        List<AttPersonRange> attPersonRanges = initRequest.getAttSubjects();
        List<Long> attfileBoidList = new ArrayList<>();
        for (AttPersonRange attPersonRange : attPersonRanges) {
            attfileBoidList.addAll(attPersonRange.getAllFileBoIdList());
        }
        // 额度汇总周期内最小日期
        AttRecordDetailHolder detailHolder = (AttRecordDetailHolder) initRequest.getInitParams().get("QT_ATT_RECORD_DETAIL");
        // When the cycle has no minimum date, the request start date is converted to a Date using
        // the request's zone id.
        Date cycMinDate = detailHolder.getCycMinDate();
        if (null == cycMinDate) {
            cycMinDate = WTCDateUtils.toDate(initRequest.getStartDate(), initRequest.getRequest().getZoneId());
        }
        LocalDate endDate = initRequest.getEndDate();
        QFilter[] qFilters = getQueryCondition(cycMinDate, endDate, attfileBoidList, qtTypeIds);
        DynamicObject[] dynamicObjects =
            quotaDetailAddServiceHelper.queryOriginalArray(QUERY_PROP, qFilters);
        return QuotaInitParamResult.success(QuotaDetailAddData.of(dynamicObjects));
    }

    /**
     * Returns five filters that are applied together. status must equal "C"; genestartdate must be
     * on or after fromDate and on or before toDate, with both ends included. The file base BoId
     * must be in attFileBoidList and the quota type in the id list. fromDateFilter holds the
     * toDate upper bound and toDateDateFilter the fromDate lower bound. The regQtTypeIds parameter
     * receives the merged dynamic and regular list from init.
     */
    private static QFilter[] getQueryCondition(Date fromDate, LocalDate toDate, List<Long> attFileBoidList, List<Long> regQtTypeIds) {
        QFilter regQtTypeIdsFilter =  new QFilter("entryentity.quotatype", "in", regQtTypeIds);
        QFilter attFileBoidListFilter = new QFilter("entryentity.attfilebase.boid", "in", attFileBoidList);
        QFilter fromDateFilter = new QFilter("entryentity.genestartdate", "<=", toDate);
        QFilter toDateDateFilter = new QFilter("entryentity.genestartdate", ">=", fromDate);
        QFilter statusFilter = new QFilter("status", "=", "C");
        QFilter[] qFilters =
            new QFilter[] {statusFilter, fromDateFilter, toDateDateFilter, attFileBoidListFilter, regQtTypeIdsFilter};
        return qFilters;
    }

    @Override
    public String category() {
        // Key under which this initializer's result is registered.
        return "QT_ADD";
    }
}
