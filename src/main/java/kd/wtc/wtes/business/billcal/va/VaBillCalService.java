/*
 * Spreads the attendance record totals for each leave result item across the leave time buckets
 * that produced them, giving one daily leave result per bill entry, in days and hours. It can also
 * read stored daily results back and group them into bills and entries. On the calculation path,
 * getDailyVaRes(dataPackage, ...) takes the leave step's data nodes and groups them by result item
 * through groupDataNodes. For each group, buildDailyVaRes splits the record's seconds and days in
 * proportion to each bucket's share; the last bucket takes the remainder. generateBillBase fills
 * bill and entry header fields from the leave bill objects found in the package's init params. The
 * Set overload groups stored rows by bill id, then by entry id, and sums each entry's per-day
 * splits.
 */
package kd.wtc.wtes.business.billcal.va;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DataEntityBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.timeseq.TimeSeqBo;
import kd.wtc.wtbs.common.bean.annotations.SingletonBean;
import kd.wtc.wtbs.common.deduction.BillApply;
import kd.wtc.wtbs.common.deduction.BillApplyEntry;
import kd.wtc.wtbs.common.deduction.BillEntryDateSplit;
import kd.wtc.wtbs.common.deduction.DailyVaRes;
import kd.wtc.wtbs.common.predata.wtp.PreDataAccountStageType;
import kd.wtc.wtbs.common.predata.wtp.PreDataAccountSteps;
import kd.wtc.wtbs.common.util.WTCCollectionIndexUtil;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.util.CollectionUtils;
import kd.wtc.wtes.business.model.AttBillTimeBucket;
import kd.wtc.wtes.business.model.AttBillTimeBucketData;
import kd.wtc.wtes.business.model.AttFileCabinet;
import kd.wtc.wtes.business.model.AttFileModel;
import kd.wtc.wtes.business.model.AttItemInstance;
import kd.wtc.wtes.business.model.AttRecordModel;
import kd.wtc.wtes.business.model.DataPackageInfo;
import kd.wtc.wtes.business.model.rlra.AttendanceBillTag;
import kd.wtc.wtes.business.model.rlva.DeductionRulePackage;
import kd.wtc.wtes.business.model.rlva.VaCalculateRule;
import kd.wtc.wtes.business.std.datanode.DataPackageStd;
import kd.wtc.wtes.business.std.datanode.TieDataNodeStd;
import kd.wtc.wtes.business.std.datanode.TimeBucketStd;
import kd.wtc.wtes.common.constants.TimeConstants;
import kd.wtc.wtes.common.enums.AccountStageTypeEnum;
import kd.wtc.wtes.common.enums.AccountStepEnum;

/**
 * <h3>休假时间产生单明细计算.</h3>
 */
@SingletonBean
public class VaBillCalService {

    private static final Log LOG = LogFactory.getLog(VaBillCalService.class);
    /**
     * Fallback phase code, returned by getAccountStage when no stage enum maps from the pre-data
     * stage type.
     */
    private static final String DEFAULT_PHASE = AccountStageTypeEnum.VA_1030_S.getPhaseCode();
    /**
     * Decimal places used by every division and rounding step in the apportioning, so shares and
     * remainders share one precision.
     */
    private static final int SACLE = 6;

    /**
     * 获取休假核算阶段代码.
     */
    public String getAccountStage() {
        // A null lookup leaves accountStage at DEFAULT_PHASE, so this method never returns the
        // lookup's null.
        AccountStageTypeEnum accountStageTypeEnum = AccountStageTypeEnum.from(PreDataAccountStageType.PD_1030_S);
        String accountStage = DEFAULT_PHASE;
        if (accountStageTypeEnum != null) {
            accountStage = accountStageTypeEnum.getPhaseCode();
        }
        if (LOG.isDebugEnabled()) {
            LOG.debug("休假阶段编码：{}", accountStage);
        }
        return accountStage;
    }

    /**
     * Keeps input order inside each group, which matters because buildDailyVaRes gives the
     * remainder to the last bucket of a group. Nodes whose bill tag is not a vacation, or that
     * have no matched VaCalculateRule, are left out, so they add nothing to any result.
     */
    protected Map<Long, List<TimeBucketStd>> groupDataNodes(List<TieDataNodeStd> dataNodes) {
        // 将休假产生的时间段按休假规则的结果项目分组
        Map<Long, List<TimeBucketStd>> dataNodeMap = new HashMap<>(16);
        for (TieDataNodeStd dataNodeStd : dataNodes) {
            TimeBucketStd timeBucket = dataNodeStd.castTo(TimeBucketStd.class);
            AttendanceBillTag attendanceBillTag = timeBucket.getAttendanceBillTag();
            if (!attendanceBillTag.isOnVacation()) {
                if (LOG.isDebugEnabled()) {
                    LOG.debug("步骤异常，节点不是休假产生{}", attendanceBillTag);
                }
                continue;
            }
            long vaBillTypeId = attendanceBillTag.getVaBillTypeId();
            VaCalculateRule vaCalculateRule = timeBucket.getMatchedRule(VaCalculateRule.class);
            if (vaCalculateRule == null) {
                LOG.info("根据休假类型未获取到休假规则，vaBillTypeId：{}", vaBillTypeId);
                continue;
            }
            // The key is the rule's result item id, the same id that getDailyVaRes uses to key the
            // record models, so each group can find its attendance record.
            List<TimeBucketStd> tieDataNodeStds = dataNodeMap.computeIfAbsent(vaCalculateRule.getResultId(), value -> Lists.newArrayList());
            tieDataNodeStds.add(timeBucket);
        }
        return dataNodeMap;
    }


    /**
     * Returns an empty list when the package is null, when the leave step has no nodes, or when no
     * attendance file exists for the person on the chain date. The init params are read under the
     * keys "ATT_FILE" and "BILL_TIME_BUCKET".
     */
    public List<DailyVaRes> getDailyVaRes(DataPackageStd dataPackage, DataPackageInfo packageInfo, List<AttRecordModel> recordModelList) {
        if (dataPackage == null) {
            return Collections.emptyList();
        }
        Map<String, Object> initParams = packageInfo.getInitParams();
        // 获取考勤档案及单据时间段数据
        AttFileCabinet attFileCabinet = (AttFileCabinet)initParams.get("ATT_FILE");
        AttBillTimeBucketData attBillTimeBucketData =
            (AttBillTimeBucketData)initParams.get("BILL_TIME_BUCKET");

        // 从阶段及步骤中获取考勤记录的节点
        AccountStepEnum vaStep = AccountStepEnum.from(PreDataAccountSteps.PD_LE_1010_S);
        String accountStage = getAccountStage();

        List<TieDataNodeStd> paramDataNodes = dataPackage.getDataNodesByStepNumber(accountStage, vaStep.getCode());
        if (CollectionUtils.isEmpty(paramDataNodes)) {
            LOG.info("未过滤到指定步骤下的dataNodes:accountStage:{} ", accountStage);
            return Collections.emptyList();
        }

        // 登记单集合
        long employeeId = dataPackage.getAttPersonId();
        List<AttBillTimeBucket> billTimeBuckets = attBillTimeBucketData.getBillTimeBuckets(employeeId);
        // Leave bill objects keyed by their "id"; on a duplicate id the first one is kept, and
        // buckets without a leave bill object are dropped. generateBillBase later reads bill
        // fields from this map.
        Map<Long, DynamicObject> billDynMap = billTimeBuckets.stream()
            .map(AttBillTimeBucket::getVaBillDyn)
            .filter(Objects::nonNull)
            .collect(
                Collectors.toMap(dyn -> dyn.getLong("id"), dyn -> dyn, (dyn1, dyn2) -> dyn1));

        LocalDate chainDate = dataPackage.getChainDate();
        /*
         * 按时间比例来计算明细。
         */
        Map<Long, AttRecordModel> recordModelMap = recordModelList.stream()
            .collect(Collectors.toMap(
                AttRecordModel::getAttItemId, model -> model, (existing, replacement) -> replacement));

        // Serves here only as a gate: without an attendance file on the chain date, nothing is
        // calculated.
        AttFileModel attFileModel = attFileCabinet.getByAttPersonIdAndDate(employeeId, chainDate);

        if (attFileModel == null) {
            LOG.info("考勤档案在对应日未查询到结果：employeeId：{}， chainDate:{}", employeeId, chainDate);
            return Collections.emptyList();
        }

        Map<Long, List<TimeBucketStd>> timeBucketMap = groupDataNodes(paramDataNodes);

        // Gathers the bill ids seen across all groups, only for the debug log.
        if (LOG.isDebugEnabled()) {
            Set<Long> occurBillId = timeBucketMap.values().stream()
                    .flatMap(Collection::stream)
                    .filter(Objects::nonNull)
                    .map(TimeBucketStd::getAttendanceBillTag)
                    .filter(Objects::nonNull)
                    .map(AttendanceBillTag::getVaBillId)
                    .collect(Collectors.toSet());
            if (LOG.isDebugEnabled()) {
                LOG.debug("出现过的单据, employeeId={}, billId={}", employeeId, occurBillId);
            }
        }

        // Capacity hint only; each result group can add one result per bill entry it touches.
        List<DailyVaRes> resDailyVaRes = Lists.newArrayListWithExpectedSize(timeBucketMap.size());
        for (Map.Entry<Long, List<TimeBucketStd>> mapEntry : timeBucketMap.entrySet()) {
            buildDailyVaRes(mapEntry, recordModelMap, resDailyVaRes, billDynMap, dataPackage, packageInfo);
        }
        return resDailyVaRes;
    }

    /**
     * Splits one result group. Worked example: record of 28800 seconds and 1 day, two buckets
     * whose matched instances hold 3600 s / 0.25 d and 10800 s / 0.75 d, so sumSeconds is 14400
     * and sumDays is 1. The first bucket gets 28800*3600/14400 = 7200 s, which is 2.000000 h, and
     * 1*0.25/1 = 0.250000 d. The last bucket gets 8 - 2 = 6 h and 1 - 0.25 = 0.750000 d. The parts
     * therefore add up exactly to the record totals.
     */
    protected void buildDailyVaRes(Map.Entry<Long, List<TimeBucketStd>> mapEntry,
        Map<Long, AttRecordModel> recordModelMap, List<DailyVaRes> resDailyVaRes,
        Map<Long, DynamicObject> billDynMap, DataPackageStd dataPackage, DataPackageInfo packageInfo) {
        Long resultId = mapEntry.getKey();
        BigDecimal attRecordSecond = BigDecimal.ZERO;
        BigDecimal attRecordDay  = BigDecimal.ZERO;
        BigDecimal attRecordHour  = BigDecimal.ZERO;
        AttRecordModel attRecordModel = recordModelMap.get(resultId);
        // With no record for this result id, all three totals stay zero, so every bucket's share
        // and every remainder is zero.
        if (attRecordModel != null) {
            attRecordSecond = attRecordModel.getValueSecondDecimal();
            // Record hours are the record seconds divided by seconds per hour, rounded HALF_UP to
            // SACLE places; the last bucket's hour remainder is taken from this value.
            attRecordHour = attRecordModel.getValueSecondDecimal().divide(
                TimeConstants.SECOND_OF_ONE_HOUR_DECIMAL, SACLE, RoundingMode.HALF_UP);
            attRecordDay = attRecordModel.getValue();// 天数，考勤记录的整体分配比例
        }

        BigDecimal usedDay = BigDecimal.ZERO;// 已使用的天数
        BigDecimal usedHours = BigDecimal.ZERO;// 已使用的小时
        BigDecimal usedSecond = BigDecimal.ZERO;// 已使用的秒数
        List<TimeBucketStd> timeBucketStds = mapEntry.getValue();
        if (CollectionUtils.isEmpty(timeBucketStds)) {
            if (LOG.isDebugEnabled()) {
                LOG.debug("当前时间对解析异常，tuneBucket的entryId:{}", resultId);
            }
            return;
        }
        // 先加总
        BigDecimal sumSeconds = BigDecimal.ZERO;// 总秒数
        BigDecimal sumDays = BigDecimal.ZERO;// 总天数
        // The denominators, like the numerators below, use only the instance of each bucket that
        // matches the rule's origin id.
        for (TimeBucketStd timebucketStd : timeBucketStds) {
            VaCalculateRule bucketRule = timebucketStd.getMatchedRule(VaCalculateRule.class);
            Optional<AttItemInstance> matchedOp = timebucketStd.getAttItemInstances().stream()
                .filter(attItemInstance -> attItemInstance.getAttItemSpec().getBid() == bucketRule.getOriginId()).findFirst();
            if (matchedOp.isPresent()) {
                AttItemInstance instance = matchedOp.get();
                // 统计分母数据
                sumSeconds = sumSeconds.add(instance.getSecondDecimal());
                sumDays = sumDays.add(instance.getDay());
            }
        }
        Map<String, DailyVaRes> dailyVaResMap = Maps.newHashMapWithExpectedSize(timeBucketStds.size());
        for (int index = 0; index < timeBucketStds.size(); index++) {
            TimeBucketStd timebucketStd = timeBucketStds.get(index);
            AttendanceBillTag attendanceBillTag = timebucketStd.getAttendanceBillTag();
            VaCalculateRule vaCalculateRule = timebucketStd.getMatchedRule(VaCalculateRule.class);

            // A bucket is matched by comparing its item spec bid with the rule's origin id. When
            // no instance matches, the bucket adds nothing, and if it is the last bucket, the
            // remainder step is skipped too.
            Optional<AttItemInstance> attItemInstanceOp = timebucketStd.getAttItemInstances().stream()
                .filter(attItemInstance -> attItemInstance.getAttItemSpec().getBid() == vaCalculateRule.getOriginId()).findFirst();
            if (!attItemInstanceOp.isPresent()) {
                LOG.info("根据规则中配置的考勤项目ID未找到计算出的考勤项目，  vaCalculateRule.getOriginId()：{}", vaCalculateRule.getOriginId());
                continue;
            }
            // 最后一条用总值减去已使用的值，保证不丢失精度
            AttItemInstance instance = attItemInstanceOp.get();

            BigDecimal seconds = instance.getSecondDecimal();
            BigDecimal days = instance.getDay();

            BigDecimal resultHour;
            BigDecimal resultDay;
            // The last position in the group list takes total minus already used, so any rounding
            // loss from earlier shares ends up here rather than being dropped.
            if (timeBucketStds.size() - 1 ==  index) {
                // 最后一条，用总天数减已使用的
                resultHour = attRecordHour.subtract(usedHours);
                // Only the day remainder is rescaled; the hour remainder keeps the scale from the
                // subtraction of SACLE-scaled values.
                resultDay = attRecordDay.subtract(usedDay).setScale(SACLE, RoundingMode.HALF_UP);
            } else {
                BigDecimal resultSeconds = BigDecimal.ZERO;
                // A zero seconds or days denominator leaves that share at zero instead of dividing
                // by zero.
                if (sumSeconds.compareTo(BigDecimal.ZERO) != 0) {
                    resultSeconds = attRecordSecond.multiply(seconds).divide(sumSeconds, SACLE, RoundingMode.HALF_UP);
                }
                resultHour = resultSeconds.divide(TimeConstants.SECOND_OF_ONE_HOUR_DECIMAL, SACLE, RoundingMode.HALF_UP);
                resultDay = BigDecimal.ZERO;
                // 如果总天数不为0才能计算比例，如果总天数为0会导致结果值为0。
                if (BigDecimal.ZERO.compareTo(sumDays) != 0) {
                    resultDay = attRecordDay.multiply(days).divide(sumDays, SACLE, RoundingMode.HALF_UP);
                }

                //增加已使用的天数,小时,秒数
                usedHours = usedHours.add(resultHour);
                usedDay = usedDay.add(resultDay);
                usedSecond = usedSecond.add(resultSeconds);
            }
            long billId = attendanceBillTag.getVaBillId();
            long billEntryId = attendanceBillTag.getVaBillEntryId();
            // 一个子分录，一个记录日期一条记录
            Date ownDate = packageInfo.getOwnDate();
            // Buckets of the same bill entry are merged under one key. ownDate comes from
            // packageInfo and is the same for the whole call, so within one group this gives one
            // result per entry.
            String dailyVaKey = getDailyVaKey(billEntryId, ownDate);
            DailyVaRes dailyVaRes = dailyVaResMap.get(dailyVaKey);
            if (null == dailyVaRes) {
                // The first bucket seen for a key builds the result's header and rule flags; later
                // buckets with the same key only add their day and hour amounts.
                dailyVaRes = generateBillBase(billId, billEntryId, billDynMap);
                // nonQuota is stored as the inverse of the rule's quota flag.
                dailyVaRes.setNonQuota(!vaCalculateRule.getQuota())
                    .setDisposable(vaCalculateRule.isDisposable())
                    .setOwnDate(packageInfo.getOwnDate());
                // 抵扣规则集及版本
                long deductionRuleId = 0L;
                TimeSeqBo<DeductionRulePackage> vaDeductionRulePackageTimeSeqBo =
                    vaCalculateRule.getVaDeductionRulePackageTimeSeqBo();
                // The deduction rule package version is picked by the package chain date; the id
                // stays 0 when the rule has no time-sequence or no version is valid on that date.
                if (vaDeductionRulePackageTimeSeqBo != null) {
                    DeductionRulePackage deductionRulePackage =
                        vaDeductionRulePackageTimeSeqBo.getVersionByDate(dataPackage.getChainDate());
                    if (deductionRulePackage != null) {
                        deductionRuleId = deductionRulePackage.getId();
                    }
                }
                dailyVaRes.setDeductionRuleId(deductionRuleId);
                dailyVaResMap.put(dailyVaKey, dailyVaRes);
            }
            dailyVaRes.setVaTimeDay(dailyVaRes.getVaTimeDay().add(resultDay));
            dailyVaRes.setVaTimeHour(dailyVaRes.getVaTimeHour().add(resultHour));
        }
        // dailyVaResMap is local to one group, so an entry that appears in two result groups
        // yields two separate results in the output list.
        resDailyVaRes.addAll(dailyVaResMap.values());
    }

    /**
     * 同一天相同的区间，会存在多个明细，需要合并。
     * 以分录ID和记录日期作为合并的标识。
     */
    private String getDailyVaKey(long vaEntityId, Date ownDate) {
        // Produces keys such as "<entryId>_yyyy-MM-dd", formatted with a day-level pattern, so any
        // time of day in ownDate does not split the key.
        return vaEntityId + "_" + WTCDateUtils.date2Str(ownDate, "yyyy-MM-dd");
    }

    /**
     * Looks up the bill object by billId and the entry by billEntryId inside that bill's
     * "entryentity" collection. Both lookups are dereferenced directly, so they assume the bill is
     * in billDynMap and the entry belongs to it.
     */
    private DailyVaRes generateBillBase(long billId, long billEntryId, Map<Long, DynamicObject> billDynMap) {
        DailyVaRes dailyVaRes = new DailyVaRes();
        DynamicObject billDyn = billDynMap.get(billId);
        dailyVaRes.setBillId(billId).setBillNo(billDyn.getString("billno"))
            .setParentId(billDyn.getLong("parentid"))
            .setAttFileVId(billDyn.getLong("attfilebasef7.id"))
            .setAttFileBoId(billDyn.getLong("attfile.id"));
        // Entries keyed by primary key value; on a duplicate key the first entry is kept.
        Map<Object, DynamicObject> entryDynMap =
            (Map<Object, DynamicObject>)billDyn.getDynamicObjectCollection("entryentity")
                .stream()
                .collect(Collectors.toMap(DataEntityBase::getPkValue, dyn -> dyn, (dy1, dy2) -> dy1));
        DynamicObject entry = entryDynMap.get(billEntryId);
        dailyVaRes.setBillEntryId(billEntryId).setStartDate(entry.getDate("entrystartdate"))
            .setEndDate(entry.getDate("entryenddate"));
        return dailyVaRes;
    }

    /**
     * 根据单据列表查询每日产生的休假明细结果.
     */
    public List<BillApply> getDailyVaRes(Set<Long> billIds) {
        HRBaseServiceHelper dailyVaResHelper = new HRBaseServiceHelper("wtte_dailyvares");
        final String select = WTCStringUtils.joinOnComma(new String[] {"attfileboid", "attfileid", "attfileboid.employee", "billid",
            "billno", "parentid", "disposable", "nonquota", "qtdeducrule", "billentryid", "startdate",
            "enddate", "vatimeday", "vatimehour", "owndate"});
        final QFilter billQFilter = new QFilter("billid", "in", billIds);
        DynamicObject[] dailyVaResList = dailyVaResHelper.queryOriginalArray(select, new QFilter[] {billQFilter});
        if (null == dailyVaResList || dailyVaResList.length == 0) {
            return Lists.newArrayList();
        }
        List<BillApply> billApplyList = Lists.newArrayListWithCapacity(dailyVaResList.length);
        // 按单据分组
        Map<Long, List<DynamicObject>> billMap = Arrays.stream(dailyVaResList)
            .sorted(Comparator.comparing(dyn -> dyn.getDate("owndate")))
            .collect(Collectors.groupingBy(dailyVaRes -> dailyVaRes.getLong("billid")));
        for (Map.Entry<Long, List<DynamicObject>> billEntry : billMap.entrySet()) {
            Long billId = billEntry.getKey();
            // 单据基础属性
            BillApply billApply = new BillApply();
            billApply.setId(billId);
            // The earliest row of each bill supplies the bill header fields, which are read as if
            // every row of the bill carried the same values.
            Optional<DynamicObject> billFirst = WTCCollectionIndexUtil.getEleFromList(billEntry.getValue(), 0);
            if (billFirst.isPresent()) {
                DynamicObject billDyn = billFirst.get();
                billApply.setBillNo(billDyn.getString("billno"))
                    .setParentId(billDyn.getLong("parentid"))
                    .setAttFileBoId(billDyn.getLong("attfileboid"))
                    .setAttFileVId(billDyn.getLong("attfileid"))
                    .setEmployeeBoId(billDyn.getLong("attfileboid.employee"));
            }
            // Groups one bill's date-sorted rows by bill entry id; each group becomes one
            // BillApplyEntry.
            Map<Long, List<DynamicObject>> billEntryMap = billEntry.getValue()
                .stream()
                .collect(Collectors.groupingBy(dailyVaRes -> dailyVaRes.getLong("billentryid")));
            List<BillApplyEntry> billEntryEntities = Lists.newArrayListWithCapacity(billEntryMap.size());
            for (Map.Entry<Long, List<DynamicObject>> entryEntry : billEntryMap.entrySet()) {
                Long billEntryId = entryEntry.getKey();
                // The earliest row of each entry supplies its flags, deduction rule and date
                // range.
                Optional<DynamicObject> eleFromList = WTCCollectionIndexUtil.getEleFromList(entryEntry.getValue(), 0);
                if (eleFromList.isPresent()) {
                    DynamicObject billEntryDyn = eleFromList.get();
                    BillApplyEntry billApplyEntry = new BillApplyEntry();
                    billApplyEntry.setEntryId(billEntryId).setDisposable(billEntryDyn.getBoolean("disposable"));
                    billApplyEntry.setNonQuota(billEntryDyn.getBoolean("nonquota"));
                    billApplyEntry.setDeductionRuleId(billEntryDyn.getLong("qtdeducrule"));
                    billApplyEntry.setStartDate(billEntryDyn.getDate("startdate"));
                    billApplyEntry.setEndDate(billEntryDyn.getDate("enddate"));
                    List<BillEntryDateSplit> billEntryDateSplitList = getBillEntryDateSplits(entryEntry);

                    // The entry totals are the sums of its per-day splits. For example, two days
                    // of 0.5 d / 4 h each give 1 d and 8 h.
                    BigDecimal vaTimeDay = billEntryDateSplitList.stream()
                        .map(BillEntryDateSplit::getVaTimeDay)
                        .reduce(BigDecimal.ZERO, BigDecimal::add);
                    billApplyEntry.setVaTimeDay(vaTimeDay);
                    BigDecimal vaTimeHour = billEntryDateSplitList.stream()
                        .map(BillEntryDateSplit::getVaTimeHour)
                        .reduce(BigDecimal.ZERO, BigDecimal::add);
                    billApplyEntry.setVaTimeHour(vaTimeHour);
                    billApplyEntry.setSplitList(billEntryDateSplitList);

                    billEntryEntities.add(billApplyEntry);
                }
            }
            billApply.setEntryEntities(billEntryEntities);
            billApplyList.add(billApply);
        }
        return billApplyList;
    }

    /**
     * 生成每日休假时长列表.
     */
    private List<BillEntryDateSplit> getBillEntryDateSplits(Map.Entry<Long, List<DynamicObject>> entryEntry) {
        // One split per stored row, in the date order set by the earlier sort; rows for the same
        // day are not merged here.
        List<BillEntryDateSplit> billEntryDateSplitList =
            Lists.newArrayListWithCapacity(entryEntry.getValue().size());
        for (DynamicObject dayDyn : entryEntry.getValue()) {
            BillEntryDateSplit dateSplit = new BillEntryDateSplit();
            dateSplit.setDate(dayDyn.getDate("owndate"));
            dateSplit.setEntryId(dayDyn.getLong("billentryid"));
            dateSplit.setVaTimeDay(dayDyn.getBigDecimal("vatimeday"));
            dateSplit.setVaTimeHour(dayDyn.getBigDecimal("vatimehour"));
            billEntryDateSplitList.add(dateSplit);
        }
        return billEntryDateSplitList;
    }
}
