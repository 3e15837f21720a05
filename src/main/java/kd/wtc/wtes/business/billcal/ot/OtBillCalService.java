/*
 * Turns one person's overtime time buckets into per-day records for each overtime bill entry by
 * sharing each computed attendance result across the buckets that produced it. getDailyOtRecord
 * takes the attendance file and bill buckets from the package's init params, selects the nodes of
 * one stage and step, and groups them by result item. buildDailyOtRecords splits each item's
 * computed seconds and days among its buckets in proportion to their own values, with the last
 * bucket taking the remainder, and merges the shares into one DailyOtRecord per bill entry and
 * day.
 */
package kd.wtc.wtes.business.billcal.ot;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.common.bean.annotations.SingletonBean;
import kd.wtc.wtbs.common.bill.ot.DailyOtRecord;
import kd.wtc.wtbs.common.predata.wtp.PreDataAccountSteps;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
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
import kd.wtc.wtes.business.model.rlotcal.OtRuleCalCompenConfig;
import kd.wtc.wtes.business.model.rlotcal.OtRuleCalConfig;
import kd.wtc.wtes.business.model.rlra.AttendanceBillTag;
import kd.wtc.wtes.business.std.datanode.DataPackageStd;
import kd.wtc.wtes.business.std.datanode.TieDataNodeStd;
import kd.wtc.wtes.business.std.datanode.TimeBucketStd;
import kd.wtc.wtes.common.enums.AccountStageTypeEnum;
import kd.wtc.wtes.common.enums.AccountStepEnum;

/**
 * 加班单数据服务
 *
 */
@SingletonBean
public class OtBillCalService {
    private static final Log LOG = LogFactory.getLog(OtBillCalService.class);
    /**
     * Decimal places kept for day values, both for proportional shares and for the accumulated
     * totals.
     */
    private final static int SACLE = 6;

    /**
     * 加班单计算结果服务
     *
     * @param dataPackage 数据包
     * @param packageInfo 数据包信息
     * @param recordModelList    计算结果
     * @return 每个BillEntry对应的计算值
     */
    public List<DailyOtRecord> getDailyOtRecord(DataPackageStd dataPackage,
                                                DataPackageInfo packageInfo,
                                                List<AttRecordModel> recordModelList) {
        // Any missing input yields an empty list rather than an error: no package, no attendance
        // file or bill bucket data in the init params, no nodes at the step, or no attendance file
        // for the person on the chain date.
        if (dataPackage == null) {
            return Collections.emptyList();
        }
        Map<String, Object> initParams = packageInfo.getInitParams();
        //考勤档案
        AttFileCabinet attFileCabinet = (AttFileCabinet) initParams.get("ATT_FILE");
        AttBillTimeBucketData attBillTimeBucketData = (AttBillTimeBucketData) initParams.get("BILL_TIME_BUCKET");
        if (attFileCabinet == null || attBillTimeBucketData == null) {
            return Collections.emptyList();
        }
        //指定步骤下的dataNodes
        AccountStepEnum otInitStep = AccountStepEnum.from(PreDataAccountSteps.PD_OT_1010_S);
        String accountStage = AccountStageTypeEnum.OT_1020_S.getPhaseCode();
        // Only nodes written at the PD_OT_1010_S step within the OT_1020_S stage are shared out;
        // nodes from other steps are ignored.
        List<TieDataNodeStd> paramDataNodes = dataPackage.getDataNodesByStepNumber(accountStage, otInitStep.getCode());
        if (CollectionUtils.isEmpty(paramDataNodes)) {
            if (LOG.isDebugEnabled()) {
                LOG.debug("未过滤到指定步骤下的dataNodes:accountStage:{} ", accountStage);
            }
            return Collections.emptyList();
        }

        long employeeId = dataPackage.getAttPersonId();
        LocalDate chainDate = dataPackage.getChainDate();
        AttFileModel attFileModel = attFileCabinet.getByAttPersonIdAndDate(employeeId, chainDate);
        if (attFileModel == null) {
            if (LOG.isDebugEnabled()) {
                LOG.debug("考勤档案在对应日未查询到结果：employeeId：{}， chainDate:{}", employeeId, chainDate);
            }
            return Collections.emptyList();
        }

        //按加班结果项目id分组的TimeBucket
        Map<Long, List<TimeBucketStd>> timeBucketMap = groupDataNodes(paramDataNodes);

        // Debug-only listing of the overtime bill ids found in the grouped buckets.
        printLog(timeBucketMap, employeeId);

        // The person's bill buckets supply the loaded overtime bills, whose entries are later
        // looked up by id to fill each record.
        List<AttBillTimeBucket> billTimeBuckets = attBillTimeBucketData.getBillTimeBuckets(employeeId);
        //加班业务单单据的分录oid，对应的单据信息
        Map<Long, DynamicObject> entryDynMap = transEntryToMap(billTimeBuckets);
        //加班结果id 对应的 计算结果的加班结果值
        Map<Long, AttRecordModel> recordModelMap = recordModelList.stream().collect(Collectors.toMap(AttRecordModel::getAttItemId,
                model -> model, (existing, replacement) -> replacement));
        //加班结果id对应的每一天的计算值
        List<DailyOtRecord> allDailyOtRecords = Lists.newArrayListWithExpectedSize(timeBucketMap.size());

        // 每个加班结果id求每日的结果
        for (Map.Entry<Long, List<TimeBucketStd>> mapEntry : timeBucketMap.entrySet()) {
            // Each result item is handled on its own and its records are appended; an item that
            // produces none adds nothing.
            Collection<DailyOtRecord> dailyOtRecords = buildDailyOtRecords(mapEntry, recordModelMap, entryDynMap, packageInfo);
            if (WTCCollections.isNotEmpty(dailyOtRecords)) {
                allDailyOtRecords.addAll(dailyOtRecords);
            }

        }
        return allDailyOtRecords;
    }

    /**
     * 分录的OID 对应 分录  ， 求计算结果对应的加班业务单用
     *
     * @param billTimeBuckets AttBillTimeBucket
     * @return Map
     */
    private Map<Long, DynamicObject> transEntryToMap(List<AttBillTimeBucket> billTimeBuckets) {
        List<DynamicObject> allEntryColl = Lists.newArrayListWithExpectedSize(billTimeBuckets.size());
        for (AttBillTimeBucket billTimeBucket : billTimeBuckets) {
            DynamicObject otpBillDyn = billTimeBucket.getOtpBillDyn();
            if (otpBillDyn == null) {
                continue;
            }
            // Entries come from the sdentry collection of each overtime bill; buckets with no bill
            // are skipped.
            DynamicObjectCollection entryCollection = otpBillDyn.getDynamicObjectCollection("sdentry");
            if (WTCCollections.isNotEmpty(entryCollection)) {
                allEntryColl.addAll(entryCollection);
            }
        }
        // If two entries share an id, the first one seen is kept.
        return allEntryColl.stream().collect(Collectors.toMap(dyn -> dyn.getLong("id"), dyn -> dyn, (o1, o2) -> o1));
    }

    /**
     * 加班单对应的timeBucket；分组：key：考勤项目id；value：相关的TieDatanodes
     */
    protected Map<Long, List<TimeBucketStd>> groupDataNodes(List<TieDataNodeStd> dataNodes) {
        Map<Long, List<TimeBucketStd>> dataNodeMap = new HashMap<>(16);
        for (TieDataNodeStd dataNodeStd : dataNodes) {
            TimeBucketStd timeBucket = dataNodeStd.castTo(TimeBucketStd.class);

            AttendanceBillTag attendanceBillTag = timeBucket.getAttendanceBillTag();
            // Nodes whose bill tag is not overtime are skipped and only logged at debug level.
            if (!attendanceBillTag.isOverTime()) {
                if (LOG.isDebugEnabled()) {
                    LOG.debug("步骤异常，节点不是加班产生{}", attendanceBillTag);
                }
                continue;
            }

            // The grouping key is the first result item of the matched compensation config; 0
            // means no rule, no config or an empty set, and such nodes are dropped.
            long resultItemId = getAttItemId(timeBucket, attendanceBillTag.getOtBillTypeId(), true);
            if (0L == resultItemId) {
                continue;
            }

            // 获取当前资源项本次过滤出的所有dataNodes
            List<TimeBucketStd> tieDataNodeStds = dataNodeMap.computeIfAbsent(resultItemId, value -> Lists.newArrayList());
            // Buckets keep their node order within each group, and that order decides which bucket
            // counts as last in buildDailyOtRecords.
            tieDataNodeStds.add(timeBucket);

        }
        return dataNodeMap;
    }

    /**
     * 一个结果项一天的数据
     *
     * @param mapEntry          entry
     * @param recordModelMap    attRecordModels
     * @param entryDynMap       加班业务单的分录OId 对应分录
     * @param packageInfo       packageInfo
     */
    protected Collection<DailyOtRecord> buildDailyOtRecords(Map.Entry<Long, List<TimeBucketStd>> mapEntry,
                                                            Map<Long, AttRecordModel> recordModelMap,
                                                            Map<Long, DynamicObject> entryDynMap,
                                                            DataPackageInfo packageInfo) {
        //加班项目ID
        Long resultId = mapEntry.getKey();
        // 计算结果信息
        BigDecimal attRecordSecond = BigDecimal.ZERO;
        BigDecimal attRecordDays = BigDecimal.ZERO;
        // With no computed record for this result item, seconds and days stay zero, so every
        // share, including the last one, becomes zero.
        AttRecordModel attRecordModel = recordModelMap.get(resultId);
        if (attRecordModel != null) {
            attRecordSecond = attRecordModel.getValueSecondDecimal();
            attRecordDays = attRecordModel.getValue();
        }
        // 当前已经消耗的 加班秒和天数
        BigDecimal usedSecond = BigDecimal.ZERO;
        BigDecimal usedDay = BigDecimal.ZERO;
        List<TimeBucketStd> timeBucketStds = mapEntry.getValue();
        if (CollectionUtils.isEmpty(timeBucketStds)) {
            if (LOG.isDebugEnabled()) {
                LOG.debug("当前时间对解析异常，tuneBucket的entryId:{}", resultId);
            }
            return WTCCollections.modifiableEmptyList();
        }

        // 找出每个timebucket的对应的总的加班秒和天数
        BigDecimal sumSeconds = BigDecimal.ZERO;
        BigDecimal sumDays = BigDecimal.ZERO;
        // The denominators add up the seconds and days of each bucket's original item instance,
        // the same instance chosen below.
        for (TimeBucketStd timebucketStd : timeBucketStds) {
            long sumItemId = getAttItemId(timebucketStd, timebucketStd.getAttendanceBillTag().getOtBillTypeId(), false);
            for (AttItemInstance instance : timebucketStd.getAttItemInstances()) {
                if (0L == sumItemId || instance.getAttItemSpec().getBid() != sumItemId) {
                    continue;
                }
                sumSeconds = sumSeconds.add(instance.getSecondDecimal());
                sumDays = sumDays.add(instance.getDay());
                break;
            }
        }

        Map<String, DailyOtRecord> dailyOtRecordMap = Maps.newHashMapWithExpectedSize(timeBucketStds.size());
        // index is advanced for every bucket, skipped ones included, so it always equals the
        // bucket's position in the list and identifies the last one.
        int index = 0;
        for (TimeBucketStd timebucketStd : timeBucketStds) {
            AttendanceBillTag attendanceBillTag = timebucketStd.getAttendanceBillTag();
            // A bucket's share is measured on the first original item of its compensation config;
            // a bucket without one contributes nothing.
            long originalItemId = getAttItemId(timebucketStd, attendanceBillTag.getOtBillTypeId(), false);
            if (0L == originalItemId) {
                index++;
                continue;
            }
            // The instance whose item spec bid equals that original item id supplies this bucket's
            // seconds and days.
            Optional<AttItemInstance> attItemInstanceOp = timebucketStd.getAttItemInstances().stream()
                    .filter(attItemInstance -> attItemInstance.getAttItemSpec().getBid() == originalItemId).findFirst();
            if (!attItemInstanceOp.isPresent()) {
                LOG.info("根据加班规则中补偿方式中配置的考勤项目ID未找到计算出的考勤项目，  originalItemId：{}", originalItemId);
                index++;
                continue;
            }

            AttItemInstance instance = attItemInstanceOp.get();
            BigDecimal seconds = instance.getSecondDecimal();
            BigDecimal days = instance.getDay();

            BigDecimal resultSeconds = BigDecimal.ZERO;
            BigDecimal resultDay = BigDecimal.ZERO;
            // The last bucket takes whatever is left, so that the shares add up to the computed
            // total despite rounding: with 10 computed seconds and three buckets of 1 second each
            // (sum 3), the first two each get 10*1/3 rounded half up to 3, used becomes 6, and the
            // last gets 10-6=4.
            if (timeBucketStds.size() - 1 == index) {
                // 最后一个
                resultSeconds = attRecordSecond.subtract(usedSecond);
                resultDay = attRecordDays.subtract(usedDay).setScale(SACLE, RoundingMode.HALF_UP);
            } else {
                // 非最后一个
                if (sumSeconds.compareTo(BigDecimal.ZERO) != 0) {
                    // Seconds are rounded to whole numbers and days to six places; a zero sum
                    // leaves the share at zero instead of dividing by zero.
                    resultSeconds = attRecordSecond.multiply(seconds).divide(sumSeconds, 0,
                            RoundingMode.HALF_UP);
                }

                if (BigDecimal.ZERO.compareTo(sumDays) != 0) {
                    resultDay = attRecordDays.multiply(days).divide(sumDays, SACLE, RoundingMode.HALF_UP);
                }
                // Only non-last shares are added to the used totals, which the last bucket
                // subtracts from the computed values.
                usedSecond = usedSecond.add(resultSeconds);
                usedDay = usedDay.add(resultDay);
            }
            long billEntryId = attendanceBillTag.getOtBillEntryId();
            Date ownDate = packageInfo.getOwnDate();
            // 一个加班单同一天的分录
            String entryKey = getEntryKey(billEntryId, ownDate);
            // Records are keyed by bill entry id and the package's own date, for example entry 42
            // becomes 42_ followed by the date in yyyy-MM-dd form; since ownDate is the same for
            // the whole call, buckets of the same entry merge into one record.
            DailyOtRecord dailyOtRecord = dailyOtRecordMap.get(entryKey);
            if (null == dailyOtRecord) {
                // The first bucket of an entry creates its record; if the entry is not among the
                // loaded bills, the bucket is skipped and its share is not added to any record.
                Optional<DailyOtRecord> dailyOtRecordOptional = generateDailyOtRecord(billEntryId, entryDynMap);
                if (!dailyOtRecordOptional.isPresent()) {
                    index++;
                    continue;
                }
                dailyOtRecord = dailyOtRecordOptional.get();
                // Sign time is set once when the record is created; each bucket then adds its
                // seconds share, as a whole long, and its day share, rescaled to six places, to
                // the record's totals.
                dailyOtRecord.setSignTime(packageInfo.getAllEffectivePoint());
                dailyOtRecordMap.put(entryKey, dailyOtRecord);
            }
            // 计算结果:秒
            dailyOtRecord.setOtTimeResult(dailyOtRecord.getOtTimeResult() + resultSeconds.longValue());
            // 计算结果:天
            dailyOtRecord.setOtTimeResultDay(dailyOtRecord.getOtTimeResultDay().add(resultDay).setScale(SACLE, RoundingMode.HALF_UP));
            index++;
        }

        // One record per bill entry remains, in hash map order.
        return dailyOtRecordMap.values();
    }

    /**
     * 根据加班类型id和timeBucket 获取到 考勤项目id
     */
    private long getAttItemId(TimeBucketStd timeBucket, long otBillTypeId, boolean isResultItem) {
        // All lookups come from the rule matched on the bucket: a missing rule, a missing
        // compensation config or an empty item set each log and return 0, which callers treat as
        // skip.
        OtRuleCalConfig otRuleCalConfig = timeBucket.getMatchedRule(OtRuleCalConfig.class);
        if (otRuleCalConfig == null) {
            LOG.info("根据加班类型，未获取到加班计算规则，otBillTypeId：{}", otBillTypeId);
            return 0L;
        }
        OtRuleCalCompenConfig matchOtRuleCalCompenConfig = otRuleCalConfig.getMatchOtRuleCalCompenConfig();
        if (matchOtRuleCalCompenConfig == null) {
            LOG.info("根据加班类型，未匹配到匹配的补偿方式，otBillTypeId：{}", otBillTypeId);
            return 0L;
        }
        // isResultItem picks the result item set, used for grouping, or the original item set,
        // used for measuring a bucket's share.
        Set<Long> resultPrjSet = isResultItem ? matchOtRuleCalCompenConfig.getResultPrjSet() : matchOtRuleCalCompenConfig.getOriginalPrjSet();
        if (WTCCollections.isEmpty(resultPrjSet)) {
            LOG.info("根据加班类型，匹配到的补偿方式中结果项目为空，otBillTypeId：{}", otBillTypeId);
            return 0L;
        }

        // Only one id is used: whichever the set's iteration yields first.
        return Lists.newArrayList(resultPrjSet).get(0);
    }

    /**
     * entryKey
     *
     * @param otEntryId otEntryId
     * @param ownDate   ownDate
     * @return String
     */
    private String getEntryKey(long otEntryId, Date ownDate) {
        return otEntryId + "_" + WTCDateUtils.date2Str(ownDate, "yyyy-MM-dd");
    }

    /**
     * 生成的DailyOtRecord赋基本信息
     *
     * @return DailyOtRecord
     */
    private Optional<DailyOtRecord> generateDailyOtRecord(long billEntryId, Map<Long, DynamicObject> entryDynMap) {
        DailyOtRecord dailyOtRecord = new DailyOtRecord();
        // The entry must be among those collected by transEntryToMap and its parent must be the
        // bill; otherwise the result is empty and no record is created.
        DynamicObject entryDyn = entryDynMap.get(billEntryId);
        if (entryDyn == null) {
            return Optional.empty();
        }

        DynamicObject billDyn = (DynamicObject) entryDyn.getParent();
        if (billDyn == null) {
            return Optional.empty();
        }
        long billId = billDyn.getLong("id");
        // Bill-level fields come from the parent bill, with base data read as ids, and the batch
        // bill number is always empty.
        dailyOtRecord.setBillId(billId)
                .setOrgId(WTCDynamicObjectUtils.getBaseDataId(billDyn, "org"))
                .setBillNo(billDyn.getString("billno"))
                .setAttFileVId(WTCDynamicObjectUtils.getBaseDataId(billDyn,"attfilebasef7"))
                .setAttFileBoId(WTCDynamicObjectUtils.getBaseDataId(billDyn, "attfile"))
                .setEmployeeId(WTCDynamicObjectUtils.getBaseDataId(billDyn, "employee"))
                .setApplyType(billDyn.getString("applytyperadio"))
                .setChange(billDyn.getBoolean("ischange"))
                .setCreateId(WTCDynamicObjectUtils.getBaseDataId(billDyn, "creator"))
                .setCreateTime(billDyn.getDate("createtime"))
                .setModifierId(WTCDynamicObjectUtils.getBaseDataId(billDyn, "modifier"))
                .setModifyTime(billDyn.getDate("modifytime"))
                .setBatchBillNo("");

        dailyOtRecord.setBillEntryId(billEntryId)
                .setStartDate(entryDyn.getDate("otstartdate"))
                .setEndDate(entryDyn.getDate("otenddate"))
                .setOtTypeId(WTCDynamicObjectUtils.getBaseDataId(entryDyn, "sdottype"))
                .setOtTime(entryDyn.getLong("intottime"));
        return Optional.of(dailyOtRecord);


    }


    /**
     * 打印出现过的加班单据id
     */
    private void printLog(Map<Long, List<TimeBucketStd>> timeBucketMap, long employeeId) {
        if (LOG.isDebugEnabled()) {
            // The stream is built only when debug logging is on; null buckets and tags are
            // filtered out before distinct bill ids are collected.
            Set<Long> occurBillId = timeBucketMap.values().stream()
                    .flatMap(Collection::stream)
                    .filter(Objects::nonNull)
                    .map(TimeBucketStd::getAttendanceBillTag)
                    .filter(Objects::nonNull)
                    .map(AttendanceBillTag::getOtBillId)
                    .collect(Collectors.toSet());

            LOG.debug("出现过的单据, employeeId={}, billId={}", employeeId, occurBillId);
        }
    }
}
