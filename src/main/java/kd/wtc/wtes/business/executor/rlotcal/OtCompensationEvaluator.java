/*
 * Evaluates overtime for one person on one chain date and turns raw time buckets into overtime
 * buckets that carry a matched overtime rule configuration and attendance items. The one-argument
 * doEvaluate rejects empty input and hands off to the two-argument form. That form may split
 * buckets at a time cut, keeps the buckets that pass the overtime data-source condition, and pairs
 * each one with every rule configuration that survives the limit-scope check. Each pair must pass
 * compensation-mode selection (filterEmpchoice), the source/type check (filter) and the date-range
 * service before the bucket gets its items. Extra single-item clones gathered in attAttItems are
 * appended to the shared tieDataNodeList result at the end. context, chainDate, ruleConfig and
 * timeCut are read as instance state rather than parameters.
 */
package kd.wtc.wtes.business.executor.rlotcal;

import java.math.BigDecimal;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.concurrent.NullableConcurrentHashMap;
import kd.hr.hbp.common.util.guava.ImmutableSetUtil;
import kd.sdk.wtc.wtbs.common.enums.WTCDateRangeSource;
import kd.wtc.wtbs.business.bill.AttfileLimitScopeServiceImpl;
import kd.wtc.wtbs.business.bill.IAttfileLimitScopeService;
import kd.wtc.wtbs.business.rulecondition.RuleConditionValues;
import kd.wtc.wtbs.business.timeseq.TimeSeqBo;
import kd.wtc.wtbs.common.bill.AttfileLimitScope;
import kd.wtc.wtbs.common.enums.overwork.OverworkAttendanceEnum;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.util.Tuples;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtes.business.core.datanode.TieDataNodeCore;
import kd.wtc.wtes.business.executor.common.CalTimeCutHelper;
import kd.wtc.wtes.business.executor.common.InitHelper;
import kd.wtc.wtes.business.model.AttBillTimeBucket;
import kd.wtc.wtes.business.model.AttBillTimeBucketData;
import kd.wtc.wtes.business.model.BizDataSource;
import kd.wtc.wtes.business.model.BizTypeEnum;
import kd.wtc.wtes.business.model.ConfigMix;
import kd.wtc.wtes.business.model.DasoConf;
import kd.wtc.wtes.business.model.DasoConfData;
import kd.wtc.wtes.business.model.EvaluationRuleModel;
import kd.wtc.wtes.business.model.ShiftSpec;
import kd.wtc.wtes.business.model.retrieval.BillRetrievalDimensionResult;
import kd.wtc.wtes.business.model.rlotcal.OtRuleCalCompenConfig;
import kd.wtc.wtes.business.model.rlotcal.OtRuleCalConfig;
import kd.wtc.wtes.business.model.rlra.PunchCardTagEnum;
import kd.wtc.wtes.business.model.rlra.ShiftTimeBucketPropertyEnum;
import kd.wtc.wtes.business.service.IAccessService;
import kd.wtc.wtes.business.service.IDateRangeService;
import kd.wtc.wtes.business.service.impl.AccessServiceImpl;
import kd.wtc.wtes.business.service.impl.DateRangeServiceImpl;
import kd.wtc.wtes.business.std.chain.TieContextStd;
import kd.wtc.wtes.business.std.chain.TieDataResultStd;
import kd.wtc.wtes.business.std.chain.TieEvaluatorStd;
import kd.wtc.wtes.business.std.datanode.ITimeBucket;
import kd.wtc.wtes.business.std.datanode.TieDataNodeStd;
import kd.wtc.wtes.business.std.datanode.TimeBucket;
import kd.wtc.wtes.business.std.datanode.TimeBucketStd;
import kd.wtc.wtes.business.util.BillTieRetrievalUtil;
import kd.wtc.wtes.business.util.ContextUtil;
import kd.wtc.wtes.common.enums.CardViewDesignerEnum;
import kd.wtc.wtes.common.util.ILabel;
import kd.wtc.wtes.common.util.Label;

/**
 * Plugs into the evaluator chain as a TieEvaluatorStd and reuses the common overtime state and
 * helpers of OtCommonEvaluator.
 */
public class OtCompensationEvaluator extends OtCommonEvaluator implements TieEvaluatorStd {

    /**
     * Each label's key is the enum's string form and its value is the enum's bid as a decimal
     * string; creatAttItem later parses that value back into an attendance item bid.
     */
    private static final Label workHolidLabel = Label.of(OverworkAttendanceEnum.OT_WORKHOLIDATTID.toString(),OverworkAttendanceEnum.OT_WORKHOLIDATTID.getBid().toString());
    private static final Label hoildWorkLabel = Label.of(OverworkAttendanceEnum.OT_HOILDWORKATTID.toString(), OverworkAttendanceEnum.OT_HOILDWORKATTID.getBid().toString());
    private static final Label workRestLabel = Label.of(OverworkAttendanceEnum.OT_WORKRESTATTID.toString(), OverworkAttendanceEnum.OT_WORKRESTATTID.getBid().toString());
    private static final Label RestWorkLabel = Label.of(OverworkAttendanceEnum.OT_RESTWORKATTID.toString(), OverworkAttendanceEnum.OT_RESTWORKATTID.getBid().toString());
    /**
     * Only buckets carrying one of these four labels can produce the extra item clone in
     * creatAttItem.
     */
    private static final Set<Label> labels = ImmutableSetUtil.of(workHolidLabel, hoildWorkLabel, workRestLabel, RestWorkLabel);
    /**
     * Extra single-item buckets keyed by start time text plus end time text. A second clone for
     * the same span replaces the first, so each span contributes at most one entry when the values
     * are appended to the result.
     */
    Map<String, TimeBucket> attAttItems = new NullableConcurrentHashMap<>(4);
    private static final Log LOG = LogFactory.getLog(OtCompensationEvaluator.class);

    /**
     * Returns a copy of the rule config with one compensation config marked as matched, or null
     * when the bucket's overtime bill names no compensation mode that the rule offers; callers
     * skip the bucket on null.
     */
    private static OtRuleCalConfig filterEmpchoice(TieContextStd context, OtRuleCalConfig otRuleCalConfig, ITimeBucket next) {

        // Only sources that involve an overtime bill can carry the employee's own compensation
        // choice, so only these sources take the bill lookup path.
        boolean isOTBill =  CardViewDesignerEnum.from(otRuleCalConfig.getDataSources()) == CardViewDesignerEnum.WORKBILL
                ||CardViewDesignerEnum.from(otRuleCalConfig.getDataSources()) == CardViewDesignerEnum.WORKMIXEDCARD
                ||CardViewDesignerEnum.from(otRuleCalConfig.getDataSources()) == CardViewDesignerEnum.WORKUNIONOFFMIXEDWORK;

        // The employee-choice path needs both an overtime-bill source and the isempchoice flag;
        // every other case falls through to the default first-config branch.
        if (isOTBill && otRuleCalConfig.getIsempchoice()) {
            AttBillTimeBucketData attBillTimeBucketData = ContextUtil.getAttBillTimeBucketData(context);
            List<OtRuleCalCompenConfig> otRuleCalCompenConfigs = otRuleCalConfig.getOtRuleCalCompenConfigs();
            // The bill id comes from the bucket's attendance-bill tag and keys the lookup of the
            // bill's time bucket data, where the chosen compensation type is stored.
            long otBillId = next.getAttendanceBillTag().getOtBillId();
            for (OtRuleCalCompenConfig compenConfig : otRuleCalCompenConfigs) {
                attBillTimeBucketData.getBillTimeBucketById(otBillId);
                AttBillTimeBucket attBillTimeBucket = attBillTimeBucketData.getBillTimeBucketById(otBillId);
                // pick the compensation config whose mode matches the one chosen on the overtime bill
                if (compenConfig.getOtcompenmode() != null && null != attBillTimeBucket) {
                    if (compenConfig.getOtcompenmode().equals(attBillTimeBucket.getCompenTypeId())) {
                        // The first compensation config in list order whose mode equals the bill's
                        // compensation type wins, and later configs are not examined.
                        return  OtRuleCalConfig.builder()
                                .setDataSources(otRuleCalConfig.getDataSources())
                                .setBaseDataId(otRuleCalConfig.getId())
                                .setOtType(otRuleCalConfig.getOtType())
                                .setBaseDataId(otRuleCalConfig.getEntryId())
                                .setIsempchoice(otRuleCalConfig.getIsempchoice())
                                .setLimitConditionAccessDto(otRuleCalConfig.getLimitConditionAccessDto())
                                .setLimitscope(otRuleCalConfig.getLimitscope())
                                .setDateRangeCondition(otRuleCalConfig.getDateRangeCondition())
                                .setDateConditionAccessDto(otRuleCalConfig.getDateConditionAccessDto())
                                .setOtRuleCalCompenConfig(otRuleCalConfig.getOtRuleCalCompenConfigs())
                                .setMatchOtRuleCalCompenConfig(compenConfig)
                                .build();
                    }
                }
            }
            // Reached when no config mode matched or the bill was not found, for example when a
            // bill chose a type the rule does not list.
            return null;
        }
        else
        {
            // Without an employee choice the first compensation config is marked as matched, or
            // null when the rule lists none.
            return OtRuleCalConfig.builder()
                    .setBaseDataId(otRuleCalConfig.getId())
                    .setDataSources(otRuleCalConfig.getDataSources())
                    .setOtType(otRuleCalConfig.getOtType())
                    .setBaseDataId(otRuleCalConfig.getEntryId())
                    .setIsempchoice(otRuleCalConfig.getIsempchoice())
                    .setLimitscope(otRuleCalConfig.getLimitscope())
                    .setLimitConditionAccessDto(otRuleCalConfig.getLimitConditionAccessDto())
                    .setDateRangeCondition(otRuleCalConfig.getDateRangeCondition())
                    .setDateConditionAccessDto(otRuleCalConfig.getDateConditionAccessDto())
                    .setOtRuleCalCompenConfig(otRuleCalConfig.getOtRuleCalCompenConfigs())
                    .setMatchOtRuleCalCompenConfig(WTCCollections.isNotEmpty(otRuleCalConfig.getOtRuleCalCompenConfigs()) ? otRuleCalConfig.getOtRuleCalCompenConfigs().get(0) : null)
                    .build();
        }
    }

    /**
     * Decides whether a bucket fits the rule's time source and overtime type. With a
     * date-attribute change from a time cut, the overtime-bill type match is dropped and only the
     * overtime tag is required.
     */
    private static boolean filter(TieContextStd context, Long dataSource, ITimeBucket next, Long otType) {
        CardViewDesignerEnum cardViewDesignerEnum = CardViewDesignerEnum.from(dataSource);
        switch (cardViewDesignerEnum) {
            case WORKBILL:{
                // On a time-cut bucket whose date attribute changed, the bill type id is not
                // compared with otType, so any overtime bill qualifies.
                if(CalTimeCutHelper.dateAttributeIsChange(context,next)){
                    return next.getAttendanceBillTag().isOverTime();
                }
                return (next.getAttendanceBillTag().isOverTime()
                        && next.getAttendanceBillTag().getOtBillTypeId() == otType.longValue());
            }
            // Punch-card-only sources need just the NORMAL punch tag; overtime and bill type are
            // not checked.
            case CARDPOINT:
                return next.getPunchCardTag().contains(PunchCardTagEnum.NORMAL.code);
            case WORKMIXEDCARD:{
                if(CalTimeCutHelper.dateAttributeIsChange(context,next)){
                    return (next.getPunchCardTag().contains(PunchCardTagEnum.NORMAL.code)
                            && next.getAttendanceBillTag().isOverTime());
                }
                return (next.getPunchCardTag().contains(PunchCardTagEnum.NORMAL.code)
                        && next.getAttendanceBillTag().isOverTime() && next.getAttendanceBillTag().getOtBillTypeId() == otType.longValue());
            }
            // Either a normal punch or a business-trip tag is enough, and no overtime tag is
            // required.
            case WORKUNIONOFF:
                return next.getPunchCardTag().contains(PunchCardTagEnum.NORMAL.code) || next.getAttendanceBillTag().isOnBusiness();
            case WORKUNIONOFFMIXEDWORK:{
                if(CalTimeCutHelper.dateAttributeIsChange(context,next)){
                    return (next.getPunchCardTag().contains(PunchCardTagEnum.NORMAL.code)
                            || next.getAttendanceBillTag().isOnBusiness())
                            && next.getAttendanceBillTag().isOverTime();
                }
                return (next.getPunchCardTag().contains(PunchCardTagEnum.NORMAL.code)
                        || next.getAttendanceBillTag().isOnBusiness())
                        && next.getAttendanceBillTag().isOverTime() && next.getAttendanceBillTag().getOtBillTypeId() == otType.longValue();
            }
            // Any other source enum accepts every bucket.
            default:
                return true;
        }
    }

    /**
     * A result is returned at once when OtCalcHelper reports the context empty; otherwise the raw
     * buckets from the context go to the full evaluation.
     */
    @Override
    public TieDataResultStd doEvaluate(TieContextStd context) {
        if (LOG.isDebugEnabled()) {
            LOG.debug(
                "start otcal {} context.getAttPersonId():{} context.getRawTimeBuckets().isEmpty():{}"
                , this.getClass().getSimpleName(), context.getAttPersonId(),context.getRawTimeBuckets().isEmpty());
        }
        if (OtCalcHelper.checkEmpty(context)) {
            return otExclusion;
        }

        List<TieDataNodeStd> rawTimeBuckets = context.getRawTimeBuckets();
        return doEvaluate(context, rawTimeBuckets);
    }

    /**
     * Overtime data-source configuration valid at the chain date.
     */
    private DasoConf otDasoConf() {
        // Walks config mix, then the OT data source, then the data-source config versions by bid,
        // then the version valid on chainDate; any missing step yields null.
        ConfigMix configMix = ContextUtil.getConfigMix(context);
        DasoConfData dasoConfData = ContextUtil.getDasoConfData(context);

        BizDataSource dataSource = configMix != null ? configMix.getDataSource(BizTypeEnum.OT) : null;
        TimeSeqBo<DasoConf> dasoConfTimeSeqBo = dataSource != null ? dasoConfData.getByBid(dataSource.getDatasourceId().longValue()) : null;

        return dasoConfTimeSeqBo != null ? dasoConfTimeSeqBo.getVersionByDate(chainDate) : null;
    }

    /**
     * Keeps only buckets that meet the overtime data-source condition, using the version resolved
     * by otDasoConf.
     */
    private List<TimeBucket> filterByDataSource(List<TimeBucket> dataNodes) {
        DasoConf dasoConf = otDasoConf();
        IAccessService accessService = WTCAppContextHelper.getBean(AccessServiceImpl.class);
        // A missing config, or a condition string of exactly ":", means no condition is set, and
        // then every bucket is dropped. The result then holds only whatever attAttItems already
        // contains.
        if(dasoConf==null||":".equals(dasoConf.getCoditionStr())){
            if (LOG.isDebugEnabled()) {
                LOG.debug("OtCompensationEvaluator.doEvaluate otDataSource is null");
            }
            return Collections.EMPTY_LIST;
        }else {
            // The access service applies the configured condition, and its result is copied into a
            // new list.
            List<TimeBucket> timeBucketList = accessService.accessFilterByConditionI(dataNodes, dasoConf.getCondition()).stream().collect(Collectors.toList());
            if (LOG.isDebugEnabled()) {
                LOG.debug("OtCompensationEvaluator.doEvaluate after dataSource filter,TieDataNodeStd collect size = {}", timeBucketList.size());
            }
            return timeBucketList;
        }
    }

    /**
     * A shift counts as night when its first and last reference date types differ and it ends
     * after 00:00. For example, 22:00 to 02:00 on the next day is night, while 18:00 to 00:00 on
     * the next day is not, because 00:00 is not after LocalTime.MIN.
     */
    private boolean isNightShift(ShiftSpec shiftSpec){
        if(shiftSpec.getOffNonPlan()){
            return false;
        }

        // The off-non-plan case has already returned false above, so this test applies only to
        // planned shifts.
        if(shiftSpec.getFirstRefDateType()!=shiftSpec.getLastRefDateType()&&
                shiftSpec.getLastShiftTime().isAfter(LocalTime.MIN)){
            return true;
        }
        return false;
    }

    /**
     * 匹配处理适用范围
     */
    private List<OtRuleCalConfig> limitScopeFilter(Set<BillRetrievalDimensionResult>billRetrievalResultOfDate){
        IAttfileLimitScopeService AttfileLimitScopeService = new AttfileLimitScopeServiceImpl();

        if (LOG.isDebugEnabled()) {
            LOG.debug("OtCompensationEvaluator.doEvaluate before scopeLimit filter,ruleCalConfig  size = {}", ruleConfig.getOtRuleCalConfigList().size());
        }
        // The person's limit scope is looked up once by attendance file version and reused for
        // every rule config below.
        Map<Long, AttfileLimitScope> limitScopeMap = ContextUtil.getLimitScopeMap(context);
        if (LOG.isDebugEnabled()){
            LOG.debug("List<OtRulePackage> ruleConfigList={},limitScopeMap={},context.getAttSubjectEntry()={}",ruleConfig,limitScopeMap,context.getAttSubjectEntry());
        }
        // 减少循环
        AttfileLimitScope attfileLimitScope = limitScopeMap.get(context.getAttSubjectEntry().getAttFileVid());

        // limitConfig filter
        List<OtRuleCalConfig> otRuleCalConfigList = ruleConfig.getOtRuleCalConfigList();
        List<OtRuleCalConfig> otRuleCalConfigResultList;
        // An empty or missing config list yields an empty result, so no bucket is evaluated.
        if (WTCCollections.isNotEmpty(otRuleCalConfigList)) {
            otRuleCalConfigResultList = new ArrayList<>(otRuleCalConfigList.size());
            for (OtRuleCalConfig otRuleCalConfig : otRuleCalConfigList) {
                boolean matchResult = false;
                // With retrieval dimensions a config is kept if any dimension matches its limit
                // scope, and the loop stops at the first match.
                if (!WTCCollections.isEmpty(billRetrievalResultOfDate)) {
                    for (BillRetrievalDimensionResult dimensionResult : billRetrievalResultOfDate) {
                        RuleConditionValues retrievalDimension = dimensionResult.getRetrievalDimension();

                        matchResult =  AttfileLimitScopeService.matchLimit(attfileLimitScope, otRuleCalConfig.getLimitscope(), retrievalDimension);
                        if (matchResult) {
                            break;
                        }
                    }

                } else {
                    // Without dimensions the scope is matched against the attendance file alone.
                    matchResult = AttfileLimitScopeService.matchLimit(attfileLimitScope, otRuleCalConfig.getLimitscope());
                }

                if (matchResult) {
                    otRuleCalConfigResultList.add(otRuleCalConfig);
                }
            }
        } else {
            otRuleCalConfigResultList = new ArrayList<>(0);
        }
        return otRuleCalConfigResultList;
    }

    /**
     * Wraps a plain TimeBucket in a new data node so the date-range service, which takes the Std
     * form, can process it.
     */
    private TimeBucketStd getTimeBucketStd(TimeBucket timeBucket){
        TieDataNodeCore dataNodeCore = new TieDataNodeCore<TimeBucket>();
        dataNodeCore.setData(timeBucket);
        return new TimeBucketStd(dataNodeCore);
    }

    /**
     * Runs the full pipeline over the given nodes and returns success with tieDataNodeList plus
     * every attAttItems clone. otExclusion is returned when no bucket remains after splitting.
     */
    @Override
    public TieDataResultStd doEvaluate(TieContextStd context, List<TieDataNodeStd> dataNodes) {
        // A non-null result from the shared pre-check ends evaluation here with that result.
        TieDataResultStd tieDataNodeTieDataResult = super.beforeEvaluator(context, dataNodes);
        if (tieDataNodeTieDataResult != null) {
            return tieDataNodeTieDataResult;
        }
        // 按切点切割
        List<TimeBucket> splidDateAttribute  = new ArrayList<>();
        if (LOG.isDebugEnabled()) {
            LOG.debug(
                    "context.getAttPersonId(){},context.getChainDate(){},timeCut:{}",context.getAttPersonId(),context.getChainDate(),timeCut);

        }
        // isMatcheDate may replace timeCut with null when the cut does not apply on this date. The
        // field is reassigned, so later steps, including the choice between creatAttItem and
        // creatAttItemTimeCut, see the updated value.
        if(timeCut!=null){
            Tuples.Tuple3<BillRetrievalDimensionResult, BillRetrievalDimensionResult, BillRetrievalDimensionResult> tuple3 = BillTieRetrievalUtil.getTimeCutRetrievalResultOfDate(context, isDirectSetRule, timeCut);
            if (tuple3 == null) {
                // Without a retrieval tuple the cut is checked against the context alone; with
                // one, the tuple's dimensions take part.
                timeCut = CalTimeCutHelper.isMatcheDate(context, timeCut);
            } else {
                timeCut = CalTimeCutHelper.isMatcheDate(context, timeCut, tuple3);
            }
            if (LOG.isDebugEnabled()) {
                LOG.debug(
                        "isMatcheDate timeCut:{}",timeCut);
            }
            // Each input node is unwrapped as a copy and split at the cut points, so one bucket
            // that spans the cut becomes several parts.
            if(timeCut!=null){
                List<TimeBucket> timeBucketList = dataNodes.stream().map(tb -> ((TimeBucketStd) tb).unwrapAndCopy()).collect(Collectors.toList());
                for (TimeBucket timeBucket: timeBucketList) {
                    splidDateAttribute.addAll(CalTimeCutHelper.splidTimeBucket(context,timeBucket,timeCut));
                }
                if (LOG.isDebugEnabled()) {
                    LOG.debug(
                            "timeCut  splidDateAttribute:{}",splidDateAttribute);
                }
            }else{
                // No split applies here, but buckets are still copied, so later changes do not
                // touch the caller's nodes.
                splidDateAttribute = dataNodes.stream().map(tb -> ((TimeBucketStd) tb).unwrapAndCopy()).collect(Collectors.toList());
            }
        }else{
            splidDateAttribute = dataNodes.stream().map(tb -> ((TimeBucketStd) tb).unwrapAndCopy()).collect(Collectors.toList());
        }

        if (WTCCollections.isEmpty(splidDateAttribute)) {
            return otExclusion;
        }

        // The data-source filter runs once for all rule configs, and bill retrieval and limit
        // scope are resolved once per evaluation.
        List<TimeBucket> filterByConditions = filterByDataSource(splidDateAttribute);
        Set<BillRetrievalDimensionResult> billRetrievalResultOfDate = BillTieRetrievalUtil.getBillRetrievalResultOfDate(context, isDirectSetRule, ruleConfig);
        List<OtRuleCalConfig> otRuleCalConfigList = limitScopeFilter(billRetrievalResultOfDate);

        IDateRangeService dateRangeService = new DateRangeServiceImpl();
        // Every surviving config is tried against every bucket, so one bucket can be emitted more
        // than once under different configs.
        for (OtRuleCalConfig otRuleCalConfig : otRuleCalConfigList) {
            for (TimeBucket filterByCondition : filterByConditions) {
                // The matched compensation config is chosen per bucket, because with employee
                // choice it depends on that bucket's overtime bill.
                OtRuleCalConfig calConfigEmpchoice = filterEmpchoice(context, otRuleCalConfig, filterByCondition);
                if (calConfigEmpchoice == null || calConfigEmpchoice.getMatchOtRuleCalCompenConfig() == null) {
                    if (LOG.isDebugEnabled()) {
                        LOG.debug("OtCompensationEvaluator.doEvaluate bucketStds has no CompenType\uff0c{}", filterByCondition);
                    }
                    continue;
                }
                // The source and type come from the derived config, which copies them from the
                // original rule config.
                boolean filterResult = filter(context, calConfigEmpchoice.getDataSources(), filterByCondition, calConfigEmpchoice.getOtType());
                if (!filterResult) {
                    if (LOG.isDebugEnabled()) {
                        LOG.debug("OtCompensationEvaluator.doEvaluate bucketStds loop timeSource and type  filterResult = false, bucketStd.getStartTime()={},otRuleCalConfig.getBaseDataId={},otRuleCalConfig.getOtType()={}", filterByCondition.getStartTime(), calConfigEmpchoice.getEntryId(), calConfigEmpchoice.getOtType());
                    }
                    continue;
                }
                List<TimeBucket> timeBucketsDateRange;
                // With retrieval dimensions, the first dimension that yields a non-empty
                // date-range result is used and the rest are skipped; a set collects the buckets.
                if (!WTCCollections.isEmpty(billRetrievalResultOfDate)) {
                    Set<TimeBucket>timeBucketSet = Sets.newHashSetWithExpectedSize(16);
                    for (BillRetrievalDimensionResult dimensionResult : billRetrievalResultOfDate) {
                        RuleConditionValues retrievalDimension = dimensionResult.getRetrievalDimension();
                        List<TimeBucket> timeBucketList = dateRangeService.filterDataNode(
                                WTCDateRangeSource.OTP, context, getTimeBucketStd(filterByCondition), calConfigEmpchoice.getDateConditionAccessDto(),
                                retrievalDimension);
                        if (WTCCollections.isNotEmpty(timeBucketList)) {
                            timeBucketSet.addAll(timeBucketList);
                            break;
                        }
                    }
                    timeBucketsDateRange = Lists.newArrayList(timeBucketSet);
                } else {
                    // Without dimensions the date-range condition is applied to the bucket alone.
                    timeBucketsDateRange = dateRangeService.filterDataNode(
                            WTCDateRangeSource.OTP, context, getTimeBucketStd(filterByCondition), calConfigEmpchoice.getDateConditionAccessDto());
                }
                // The bucket falls outside the config's date range, so it yields nothing for this
                // config.
                if (timeBucketsDateRange.isEmpty()) {
                    if (LOG.isDebugEnabled()) {
                        LOG.debug("OtCompensationEvaluator.doEvaluate bucketStds loop dateRangeService filterDataNodes  result = false, bucketStd.getStartTime()={},otRuleCalConfig.getBaseDataId()={}", filterByCondition.getStartTime(), calConfigEmpchoice.getEntryId());
                    }
                    continue;
                }
                for (TimeBucket timeBucket : timeBucketsDateRange) {
                    // Each kept bucket records the derived config, so downstream steps can read
                    // the matched compensation config from it.
                    timeBucket.setMatchedRule(calConfigEmpchoice);
                    timeBucket.setEvaluationRule(EvaluationRuleModel.of(ruleConfig.getId(), "wtp_overworkrule"));
                    // One attendance item is created for each project id that getFilterList keeps
                    // from the matched compensation config's original project set. Each item takes
                    // the bucket's full duration in seconds and the item spec valid on chainDate.
                    timeBucket.setAttItemInstances(getFilterList(calConfigEmpchoice.getMatchOtRuleCalCompenConfig().getOriginalPrjSet()).stream()
                            .map(itemId -> InitHelper.createAttItem(chainDate, BigDecimal.valueOf(timeBucket.getDurationOfSecond()),
                                    shiftTableSingle, attItemSpecData.getByBidAndDate(itemId.longValue(), chainDate)))
                            .collect(Collectors.toList()));
                    // Parent links point to the whole input node list, not to the single source
                    // bucket.
                    timeBucket.setParentDataNodes(dataNodes);
                    tieDataNodeList.add(timeBucket);
                    // Extra item creation depends on whether a time cut is still active after
                    // isMatcheDate.
                    if(timeCut==null){
                        creatAttItem(timeBucket);
                    }else{
                        creatAttItemTimeCut(context,timeBucket);
                    }
                }
            }
        }
        // Extra clones are appended after all rule-matched buckets, in the map's own value order.
        tieDataNodeList.addAll(attAttItems.values());
        return TieDataResultStd.success(tieDataNodeList);
    }

    /**
     * With an active cut that flags items before or after the cut, this adds one clone for each
     * listed cut item to attendance or core-attendance buckets whose date attribute changed.
     */
    private void creatAttItemTimeCut(TieContextStd context,TimeBucket timeBucket) {
        boolean iscutattitem = timeCut.isIscutattitemPre() || timeCut.isIscutattitemAfter();
        boolean dateAttributeIsChange = CalTimeCutHelper.dateAttributeIsChange(context, timeBucket);
        if (iscutattitem && dateAttributeIsChange && (timeBucket.getShiftTimeBucketProperty() == ShiftTimeBucketPropertyEnum.ATTENDANCE || timeBucket.getShiftTimeBucketProperty() == ShiftTimeBucketPropertyEnum.CORE_ATT)) {
            // Null and zero ids are skipped. All clones of one bucket share the same
            // start-plus-end key, so with several valid ids only the last one remains.
            for (Long attItemBid :timeCut.getCutattitems()
            ) {
                if(attItemBid!=null&&!attItemBid.equals(0L)){
                    // The clone has its matched rule cleared, which keeps it apart from the
                    // rule-matched original, and carries a single item for the full duration.
                    TimeBucket bucketClone = timeBucket.clone();
                    bucketClone.setParentDataNodes(timeBucket.parentDataNodes());
                    bucketClone.setMatchedRule(null);
                    bucketClone.setAttItemInstances(Collections.singletonList(
                            InitHelper.createAttItem(chainDate, bucketClone.getDurationOfSecond(),
                                    shiftTableSingle, attItemSpecData.getByBidAndDate(attItemBid.longValue(), chainDate))));
                    attAttItems.put(bucketClone.getStartTime().toString() + bucketClone.getEndTime(), bucketClone);

                }
            }
        }

    }

    /**
     * Adds a night-shift item clone for a bucket labelled with one of the four overtime attendance
     * labels, using the label value as the item bid.
     */
    private void creatAttItem(TimeBucket timeBucket) {
        ILabel label = null;
        // If several of the four labels are present, the last one met in the set's iteration order
        // is used.
        for (ILabel iLabel : timeBucket.getLabelSet()) {
            if (!labels.contains(iLabel)) {
                continue;
            }
            label = iLabel;
        }
        if (label == null) {
            return;
        }
        if (!timeBucket.getLabelSet().contains(label)) {
            return;
        }
        // The clone is built before the night-shift test and is stored only if that test passes.
        TimeBucket bucketClone = timeBucket.clone();
        bucketClone.setParentDataNodes(timeBucket.parentDataNodes());
        bucketClone.setMatchedRule(null);
        // All three must hold: the label has a value, the shift is a night shift, and the bucket
        // is attendance or core attendance.
        if(label.getValue()!=null&&isNightShift(timeBucket.getShiftSpec())&&(timeBucket.getShiftTimeBucketProperty() == ShiftTimeBucketPropertyEnum.ATTENDANCE || timeBucket.getShiftTimeBucketProperty() == ShiftTimeBucketPropertyEnum.CORE_ATT) && timeBucket.getLabelSet().contains(label)){
            // The label value holds the enum bid as a decimal string, so parsing it yields the
            // attendance item bid.
            long attItemBid = Long.parseLong(label.getValue());
            bucketClone.setAttItemInstances(Collections.singletonList(
                    InitHelper.createAttItem(chainDate, bucketClone.getDurationOfSecond(),
                            shiftTableSingle, attItemSpecData.getByBidAndDate(attItemBid, chainDate))));
            attAttItems.put(bucketClone.getStartTime().toString() + bucketClone.getEndTime(), bucketClone);
        }
    }


}
