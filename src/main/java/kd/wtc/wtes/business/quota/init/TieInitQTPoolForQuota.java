/*
 * Builds the quota-pool holder for a quota calculation run. In deduct-chain account mode it loads
 * nothing; otherwise it queries pools for the registered and offset quota types of every subject's
 * attendance-file BO, using a date window from the attendance-record detail holder plus the
 * current and previous cycle periods. It then loads extra pools for the persons' shift-tagged
 * attendance-file versions and merges their line details into the matching pools without repeating
 * a bid. Last, it fetches carry-down and adjustment records keyed by line-detail id and returns
 * all three in one QTPoolHolder. The "QT_ATT_RECORD_DETAIL" and "ATT_FILE" init params must
 * already be filled when this runs.
 */
package kd.wtc.wtes.business.quota.init;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.wtc.wtbs.business.model.CircleRestVo;
import kd.wtc.wtbs.business.timeseq.TimeSeqBo;
import kd.wtc.wtbs.business.util.QTAccountModeHelper;
import kd.wtc.wtbs.common.enums.AttendEnum;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtes.business.model.AttFileCabinet;
import kd.wtc.wtes.business.model.AttFileModel;
import kd.wtc.wtes.business.model.attcaltask.AttPersonRange;
import kd.wtc.wtes.business.model.attendperson.AttendPersonData;
import kd.wtc.wtes.business.model.rlqt.AttRecordDetailHolder;
import kd.wtc.wtes.business.model.rlqt.QTPoolHolder;
import kd.wtc.wtes.business.quota.model.QuotaCycInfo;
import kd.wtc.wtes.common.util.CollectionUtils;
import kd.wtc.wtp.business.cumulate.calculate.model.result.QTPool;
import kd.wtc.wtp.business.cumulate.trading.DateRange;
import kd.wtc.wtp.business.cumulate.trading.QTCarryRecordDBService;
import kd.wtc.wtp.business.cumulate.trading.QTLineDetailAjRecordDBService;
import kd.wtc.wtp.business.cumulate.trading.QTLineDetailDBService;
import kd.wtc.wtp.business.cumulate.trading.model.QTCarryDownRecord;
import kd.wtc.wtp.business.cumulate.trading.model.QTLineDetail;
import kd.wtc.wtp.business.cumulate.trading.model.QTLineDetailAjRecord;

/**
 * <h1>定额算法参数初始化：额度池</h1>
 *
 */
public class TieInitQTPoolForQuota implements QuotaParamInitializer {

    /** 日志 */
    private static final Log LOG = LogFactory.getLog(TieInitQTPoolForQuota.class);

    @Override
    public QuotaInitParamResult init(QuotaInitParamRequest initRequest) throws QuotaParamInitException {
        // 如果是扣减链, 不初始化额度池
        if (QTAccountModeHelper.isDeductChain(initRequest.getRequest().getAccountMode())) {
            // Returns at once with a holder built from null, so no pool, carry-down or adjustment
            // query runs in this mode.
            return QuotaInitParamResult.success(QTPoolHolder.of(null));
        }
        // 登记的额度类型
        List<Long> regQtTypeIds = initRequest.getRequest().getRegQtTypeIds();
        // 抵用的额度类型
        List<Long> dyQtTypeIds = initRequest.getRequest().getDyQtTypeIds();
        // Registered types come first, then offset types, and a type in both lists appears twice;
        // this one list feeds every pool query below.
        List<Long> qtTypes = Lists.newArrayListWithExpectedSize(16);
        if (WTCCollections.isNotEmpty(regQtTypeIds)) {
            qtTypes.addAll(regQtTypeIds);
        }
        if (WTCCollections.isNotEmpty(dyQtTypeIds)) {
            qtTypes.addAll(dyQtTypeIds);
        }
        // The detail holder must have been put into the init params earlier, because getCycMinDate
        // is called on it with no null check.
        AttRecordDetailHolder detailHolder = (AttRecordDetailHolder) initRequest.getInitParams()
                .get("QT_ATT_RECORD_DETAIL");
        // Missing cycle bounds fall back to the request's own start and end dates.
        Date cycMinDate = detailHolder.getCycMinDate();
        if (null == cycMinDate) {
            cycMinDate = WTCDateUtils.toDate(initRequest.getStartDate());
        }
        Date cycMaxDate = detailHolder.getCycMaxDate();
        if (null == cycMaxDate) {
            cycMaxDate = WTCDateUtils.toDate(initRequest.getEndDate());
        }
        // The generation window runs from the earliest cycle date to the request end date, not to
        // cycMaxDate, so generation is not checked against a cycle that ends later.
        DateRange genDateRange = DateRange.range(cycMinDate, WTCDateUtils.toDate(initRequest.getEndDate()));
        // 查询出本期间内已经存在的额度池记录
        QFilter filter = genDateRange.getFilterIntersectionLCRC("genstartdate", "genenddate");
        DateRange useDateRange = DateRange.range(cycMinDate, cycMaxDate);
        QFilter useEndfilter = useDateRange.getFilterIntersectionLCRC("useenddate", "useenddate");
        filter = filter.or(useEndfilter);
        // 收集考勤档案BO ID
        List<AttPersonRange> attPersonRanges = initRequest.getAttSubjects();
        // The set removes duplicate BO ids when several subjects share an attendance file.
        Set<Long> attFileBoIds = new HashSet<>();
        for (AttPersonRange attPersonRange : attPersonRanges) {
            attFileBoIds.addAll(attPersonRange.getAllFileBoIdList());
        }

        Map<String, QuotaCycInfo> cycSetMap = detailHolder.getCycSetMap();
        QFilter preCircleFilter = null;
        // Without a cycle map, preCircleFilter stays null and only the date filter selects pools.
        if (cycSetMap != null) {
            Set<Long> cycleSetId = new HashSet<>(16);
            Set<Integer> periodNumId = new HashSet<>(16);
            cycSetMap.values().stream()
                    .map(QuotaCycInfo::getRestVos)
                    .filter(Objects::nonNull)
                    .filter(WTCCollections::isNotEmpty)
                    .forEach(ele -> {
                        // Only the first rest entry's predecessor is read, which adds the period
                        // just before each cycle's periods to the lookup.
                        CircleRestVo preCircleRestVo = ele.get(0).getPreCircleRestVo();
                        if (preCircleRestVo != null) {
                            cycleSetId.add(preCircleRestVo.getCycSetId());
                            periodNumId.add(preCircleRestVo.getIndex());
                        }

                        for (CircleRestVo circleRestVo : ele) {
                            cycleSetId.add(circleRestVo.getCycSetId());
                            periodNumId.add(circleRestVo.getIndex());
                        }

                    });

            // Cycle-set ids and period numbers are collected into separate sets, so this filter
            // matches any pairing of them. For example, sets A and B with periods 1 and 2 also
            // match A with period 2, even if only A1 and B2 were collected.
            preCircleFilter = new QFilter("attfilebo", "in", attFileBoIds)
                    .and("qttype", "in", qtTypes)
                    .and("periodcircleid", "in", cycleSetId)
                    .and("periodnum", "in", periodNumId);
        }
        // 获取对应的额度池
        List<QTPool> qtPools = QTLineDetailDBService.loadPoolBatch(attFileBoIds, qtTypes, filter, preCircleFilter);

        // 获取当前人员的排班类考勤档案版本
        AttFileCabinet attFileCabinet = (AttFileCabinet) initRequest.getInitParams().get("ATT_FILE");
        List<Long> personIdList = initRequest.getAttPersonIds();
        AttendPersonData attendPersonData = (AttendPersonData) initRequest.getInitParams().get("ATT_PERINFO");
        // Each person's time-sequence list from the attendance-file cabinet is flattened into its
        // versions, and only versions tagged SHIFT are kept.
        List<AttFileModel> crossFileModels = personIdList.stream()
                .map(attFileCabinet::getByAttPersonId)
                .filter(Objects::nonNull)
                .flatMap(timeSeqBoList -> timeSeqBoList.stream()
                        .map(TimeSeqBo::getBoVersion)
                        .filter(Objects::nonNull)
                        .filter(attFileModel -> AttendEnum.SHIFT.getId().equals(attFileModel.getAttTagId())))
                .collect(Collectors.toList());
        Set<Long> attFilleBids = crossFileModels.stream().map(attFileModel -> attFileModel.getBid()).collect(Collectors.toSet());
        // The earliest end date among these versions starts the extra load window. Versions
        // without an end date are ignored, and if none has one, the extra load is skipped.
        Date earliestDate = crossFileModels.stream().filter(attFileModel -> attFileModel.getEndDateTime() != null)
                .map(attFileModel -> attFileModel.getEndDateTime()).min(Date::compareTo).orElse(null);
        if (CollectionUtils.isNotEmpty(attFilleBids) && earliestDate != null) {
            DateRange rangeDate = DateRange.range(earliestDate, WTCDateUtils.toDate(initRequest.getEndDate()));
            QFilter rangFilter = rangeDate.getFilterIntersectionLCRC("genstartdate", "useenddate");
            rangFilter.and(new QFilter("busstatus", "=", "0"));
            rangFilter.and(new QFilter("source", "!=", "DT-008"));
            // 额外加载这些档案的额度池, 并合并到已有的额度池中
            List<QTPool> preQtPools = QTLineDetailDBService.loadPoolBatch(attFilleBids, qtTypes, rangFilter);
            for (QTPool qtPool : preQtPools) {
                // A loaded pool is matched to an existing pool by quota type and attendance-file
                // BO, and only the first match receives the new details.
                List<QTPool> filterPools = qtPools.stream().filter(qt -> qt.getQtTypeId() == qtPool.getQtTypeId()
                        && qt.getAttFileBoId() == qtPool.getAttFileBoId()).collect(Collectors.toList());
                if (CollectionUtils.isNotEmpty(filterPools)) {
                    // For example, if the existing pool holds line bids {1, 2} and the extra pool
                    // holds {2, 3}, only detail 3 is appended. An extra pool with no match is
                    // added whole.
                    List<Long> qtLineBids = filterPools.get(0).getLineDetailList().stream().map(qtLineDetail -> qtLineDetail.getBid()).collect(Collectors.toList());
                    // 利用filter过滤出不在qtLineBids中的qtLineDetail
                    List<QTLineDetail> qtLineDetails = qtPool.getLineDetailList().stream().filter(qtLineDetail -> !qtLineBids.contains(qtLineDetail.getBid())).collect(Collectors.toList());
                    if (CollectionUtils.isNotEmpty(qtLineDetails)) {
                        filterPools.get(0).getLineDetailList().addAll(qtLineDetails);
                    }
                } else {
                    qtPools.add(qtPool);
                }
            }
        }

        // 收集所有额度池明细的lineId
        Set<Long> qtlineIds = new HashSet<>(16);
        // The bids are collected after the merge, so merged details also get their carry-down and
        // adjustment records.
        qtPools.forEach(qtPool -> {
            if (qtPool.getLineDetailList() != null && !qtPool.getLineDetailList().isEmpty()) {
                for (QTLineDetail qtLineDetail : qtPool.getLineDetailList()) {
                    qtlineIds.add(qtLineDetail.getBid());
                }
            }
        });
        Map<Long, QTCarryDownRecord> qtCarryDownRecordMap = new HashMap<>(16);
        Map<Long, QTLineDetailAjRecord> qtLineDetailAjRecordMap = new HashMap<>(16);
        // If no pool has a line detail, both maps are returned empty, not null.
        if (WTCCollections.isNotEmpty(qtlineIds)) {
            QFilter qFilter = new QFilter("qtlinedetail", "in", qtlineIds);
            List<QTCarryDownRecord> carryRecords = QTCarryRecordDBService.getInstance().getQTCarryDownRecordList(qFilter);
            // After grouping, only the first record per line detail is kept; for example, two
            // carry-down records for detail 7 leave just the one returned first.
            qtCarryDownRecordMap = carryRecords.stream().collect(Collectors.groupingBy(key -> key.getQtlineDetailId()
                    , Collectors.collectingAndThen(Collectors.toList(), value -> value.get(0))));

            QFilter ajQFilter = new QFilter("qtlinedetail", "in", qtlineIds);
            List<QTLineDetailAjRecord> qtLineDetailAjRecords = QTLineDetailAjRecordDBService.getInstance().getQTLineDetailAjRecordList(ajQFilter);
            // Adjustment records are reduced the same way, keeping one per line-detail id.
            qtLineDetailAjRecordMap = qtLineDetailAjRecords.stream().collect(Collectors.groupingBy(key -> key.getLineDetailId(), Collectors.collectingAndThen(Collectors.toList(), value -> value.get(0))));
        }

        return QuotaInitParamResult.success(QTPoolHolder.of(qtPools, qtCarryDownRecordMap, qtLineDetailAjRecordMap));
    }


    @Override
    public String category() {
        return "QT_POOL";
    }

}
