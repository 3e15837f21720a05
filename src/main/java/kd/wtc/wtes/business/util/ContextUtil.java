/*
 * Static accessors that read the attendance calculation context's init parameters, each stored
 * under a fixed string key, and narrow them to the type callers need. Several combine two lookups:
 * the attendance-file cabinet or shift table is first fetched from the context, then filtered by
 * the context's attendance person id and its chain date, optionally shifted by a day offset. Keys
 * read through getInitParamMust also pass the expected class, while keys read through getInitParam
 * are cast unchecked, so a missing entry comes back as null and a wrong type fails with
 * ClassCastException at the cast.
 */
package kd.wtc.wtes.business.util;

import java.time.LocalDate;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.wtc.wtbs.business.timeseq.TimeSeqBo;
import kd.wtc.wtbs.common.bill.AttfileLimitScope;
import kd.wtc.wtbs.common.enums.DateAttribute;
import kd.wtc.wtbs.common.model.common.DateType;
import kd.wtc.wtbs.common.model.evaluation.RoundWrapper;
import kd.wtc.wtes.business.executor.timeaffiliation.model.Holiday;
import kd.wtc.wtes.business.executor.timeaffiliation.model.TimeAscriptionRule;
import kd.wtc.wtes.business.init.LogicCardData;
import kd.wtc.wtes.business.model.AttBillTimeBucketData;
import kd.wtc.wtes.business.model.AttFileCabinet;
import kd.wtc.wtes.business.model.AttFileModel;
import kd.wtc.wtes.business.model.AttItemSpecData;
import kd.wtc.wtes.business.model.AttPeriodTable;
import kd.wtc.wtes.business.model.ConfigMix;
import kd.wtc.wtes.business.model.DasoConfData;
import kd.wtc.wtes.business.model.Roster;
import kd.wtc.wtes.business.model.ShiftSpec;
import kd.wtc.wtes.business.model.ShiftTable;
import kd.wtc.wtes.business.model.ShiftTableSingle;
import kd.wtc.wtes.business.model.access.AccessDto;
import kd.wtc.wtes.business.model.accmt.AccumulationInfo;
import kd.wtc.wtes.business.model.attendperson.AttendPersonData;
import kd.wtc.wtes.business.model.attendperson.AttendPersonModel;
import kd.wtc.wtes.business.model.attrecordadjust.AttRecordTrimData;
import kd.wtc.wtes.business.model.base.PunchCardPair;
import kd.wtc.wtes.business.model.base.ShiftPeriod;
import kd.wtc.wtes.business.model.base.ShiftTypeEnum;
import kd.wtc.wtes.business.model.rlra.AttItemLabelConfigData;
import kd.wtc.wtes.business.model.rlra.AttStatusConfigData;
import kd.wtc.wtes.business.model.rlra.PunchCardTagData;
import kd.wtc.wtes.business.ruleengine.RuleEngineMetaData;
import kd.wtc.wtes.business.std.chain.TieContextStd;

/**
 * @Description
 *  初始化参数通用方法工具类 <br>
 *  方法均 getXXX 开头
 */
public final class ContextUtil {

    private ContextUtil() {
        // 禁止实例化
    }

    /**
     * <h1>获取员工在当前上下文中的考勤档案(时间范围)</h1>
     * @param context     上下文
     * @param shiftDate   排班日期
     */
    public static AttFileModel getAttFile(TieContextStd context, LocalDate shiftDate) {
        // Resolves the cabinet first, then selects the file valid for the context's own person on
        // the given date rather than on the chain date.
        return getAttFileCabinet(context)
            .getByAttPersonIdAndDate(context.getAttPersonId(), shiftDate);
    }

    public static AttFileCabinet getAttFileCabinet(TieContextStd context) {
        return context.getInitParamMust("ATT_FILE", AttFileCabinet.class);
    }

    /**
     * <h1>获取员工在当前上下文中的考勤档案(时间透传)</h1>
     * @param context 上下文
     */
    public static AttFileModel getCurrentAttFile(TieContextStd context) {
        // Same lookup as getAttFile, pinned to the date the chain is currently processing.
        return getAttFile(context, context.getChainDate());
    }

    /**
     * <h1>获取考勤项目规格数据</h1>
     * @param context 上下文
     */
    public static AttItemSpecData getAttItemSpecData(TieContextStd context) {
        return context.getInitParamMust("ATT_ITEM_SPEC", AttItemSpecData.class);
    }

    /**
     * <h1>获取策略发放配置数据</h1>
     */
    public static DasoConfData getDasoConfData(TieContextStd context) {
        return context.getInitParamMust("DASO_CONF", DasoConfData.class);
    }

    public static ShiftTable getShiftTable(TieContextStd context) {
        return context.getInitParamMust("ROSTER", ShiftTable.class);
    }

    public static ShiftTableSingle getCurrentShiftTable(TieContextStd context) {
        // Narrows the whole shift table to the context's person; the date-based methods below all
        // read from this per-person view.
        return getShiftTable(context).getByAttPersonId(context.getAttPersonId());
    }

    public static Map<Long, Holiday> getHolidayMap(TieContextStd context) {
        return (Map<Long, Holiday>) context.getInitParam("HOLIDAY_MAP");
    }

    public static ConfigMix getConfigMix(TieContextStd context) {
        return (ConfigMix) context.getInitParam("CONFIG_MIX");
    }

    public static AttBillTimeBucketData getAttBillTimeBucketData(TieContextStd context) {
        return (AttBillTimeBucketData) context.getInitParam("BILL_TIME_BUCKET");
    }

    public static Map<Long, RoundWrapper> getRoundWrapperMap(TieContextStd context) {
        return (Map<Long, RoundWrapper>) context.getInitParam("ROUND_SPEC");
    }

    public static AttPeriodTable getAttPeriodTable(TieContextStd context) {
        return context.getInitParamMust("ATT_PERIOD", AttPeriodTable.class);
    }

    public static LogicCardData getLogicCardData(TieContextStd context) {
        return (LogicCardData) context.getInitParam("LOGIC_CARD");
    }

    public static AttRecordTrimData getAttRecordTrimtData(TieContextStd context) {
        return (AttRecordTrimData) context.getInitParam("ATT_RECORD_TRIM");
    }

    public static AttItemLabelConfigData getAttItemLabelConfigData(TieContextStd context) {
        return (AttItemLabelConfigData) context.getInitParam("ATT_LABEL_RELATION");
    }

    public static PunchCardTagData getPunchCardTagData(TieContextStd context) {
        return (PunchCardTagData) context.getInitParam("CHECKPOINT_TAG");
    }

    public static AttStatusConfigData getAttStatusConfigData(TieContextStd context) {
        return (AttStatusConfigData) context.getInitParam("ATT_STATUS_RELATION");
    }

    /**
     * Uses the chain date with no offset and calls getShiftSpec on the roster without a null
     * check, unlike the offset overload below.
     */
    public static ShiftSpec getShiftSpec(TieContextStd context) {
        ShiftTable shiftTable = getShiftTable(context);
        ShiftTableSingle byAttPersonId = shiftTable.getByAttPersonId(context.getAttPersonId());
        Roster roster = byAttPersonId.getRoster(context.getChainDate());
        return roster.getShiftSpec();
    }


    /**
     * chainDayDistance is a signed day offset from the chain date, e.g. chain date 2 with -1 reads
     * day 1, +1 reads day 3; returns null when the person has no roster on that shifted day.
     */
    public static ShiftSpec getShiftSpec(TieContextStd context, int chainDayDistance) {
        ShiftTable shiftTable = getShiftTable(context);
        ShiftTableSingle byAttPersonId = shiftTable.getByAttPersonId(context.getAttPersonId());
        LocalDate chainDate = context.getChainDate();
        chainDate = chainDate.plusDays(chainDayDistance);
        Roster roster = byAttPersonId.getRoster(chainDate);
        if (roster == null){
            return null;
        }
        return roster.getShiftSpec();
    }




    /**
     * Applies the same day offset as getShiftSpec, but reads the date type from the current
     * person's shift table.
     */
    public static DateType getDateType(TieContextStd context, int chainDayDistance) {
        LocalDate chainDate = context.getChainDate();
        chainDate = chainDate.plusDays(chainDayDistance);
        return  getCurrentShiftTable(context).getDateType(chainDate);
    }

    public static DateAttribute getCurrentDateAttribute(TieContextStd context){
        return getCurrentShiftTable(context).getDateAttribute(context.getChainDate());
    }

    public static DateAttribute getDateAttribute(TieContextStd context,int chainDayDistance){
        LocalDate chainDate = context.getChainDate();
        chainDate = chainDate.plusDays(chainDayDistance);
        return getCurrentShiftTable(context).getDateAttribute(chainDate);
    }

    public static List<PunchCardPair> getPunchCardPairs(TieContextStd context){
        return (List<PunchCardPair>) context.getInitParam("PUNCH_CARD_PAIR");
    }

    /**
     * Returns the id of the first pair, in list order, whose number equals the given one, or 0
     * when the list is absent or nothing matches; number must be non-null because equals is called
     * on it.
     */
    public static long getPunchCardPairId(TieContextStd context,String number){
        List<PunchCardPair> punchCardPairs = (List<PunchCardPair>) context.getInitParam("PUNCH_CARD_PAIR");
        if (Objects.nonNull(punchCardPairs)){
            List<PunchCardPair> pairs = punchCardPairs.stream().filter(punchCardPair -> number.equals(punchCardPair.getNumber())).collect(Collectors.toList());
            if (!pairs.isEmpty()){
                return pairs.get(0).getId();
            }
        }
        return 0L;
    }

    /**
     * Same first-match-or-0 lookup as getPunchCardPairId, applied to the SHIFT_PERIOD list.
     */
    public static long getShiftPeriodId(TieContextStd context,String number){
        List<ShiftPeriod> shiftPeriods = (List<ShiftPeriod>) context.getInitParam("SHIFT_PERIOD");
        if (Objects.nonNull(shiftPeriods)){
            List<ShiftPeriod> pairs = shiftPeriods.stream().filter(shiftPeriod -> number.equals(shiftPeriod.getNumber())).collect(Collectors.toList());
            if (!pairs.isEmpty()){
                return pairs.get(0).getId();
            }
        }
        return 0L;
    }

    /**
     * Linear scan for the first period with this id, then maps that period's number through
     * ShiftTypeEnum.matchByNumber; returns null when no id matches. SHIFT_PERIOD must be present
     * here, since iterating a null list throws.
     */
    public static ShiftTypeEnum getShiftTypeById(TieContextStd context,long id){
        List<ShiftPeriod> shiftPeriods = (List<ShiftPeriod>) context.getInitParam("SHIFT_PERIOD");
        for(ShiftPeriod shiftPeriod : shiftPeriods){
            if (shiftPeriod.getId() == id){
                return ShiftTypeEnum.matchByNumber(shiftPeriod.getNumber());
            }
        }
        return null;
    }

    /**
     * Keeps periods whose number starts with the enum's number_prefix and sorts them by number in
     * String order, so with prefix P the numbers P2 and P10 come out as P10, P2. SHIFT_PERIOD must
     * be present.
     */
    public static List<ShiftPeriod> getShiftPeriodByType(TieContextStd context, ShiftTypeEnum shiftTypeEnum) {
        List<ShiftPeriod> shiftPeriods = (List<ShiftPeriod>) context.getInitParam("SHIFT_PERIOD");
        List<ShiftPeriod> result = shiftPeriods.stream().filter(shiftPeriod->shiftPeriod.getNumber().startsWith(shiftTypeEnum.number_prefix))
                .sorted(Comparator.comparing(ShiftPeriod::getNumber)).collect(Collectors.toList());
        return result;
    }
    /**
     * The context argument is not read; the result depends only on number.
     */
    public static ShiftTypeEnum getShiftTypeByNumber(TieContextStd context,String number){
        return ShiftTypeEnum.matchByNumber(number);
    }

    public static RuleEngineMetaData getRuleEngineMetaData(TieContextStd context) {
        return (RuleEngineMetaData) context.getInitParam("RULE_ENGINE");
    }

    public static Map<Long, AccessDto> getDataRangeMap(TieContextStd context) {
        return (Map<Long, AccessDto>) context.getInitParam("DATE_RANGE");
    }

    public static Map<Long, AttfileLimitScope> getLimitScopeMap(TieContextStd context) {
        return (Map<Long, AttfileLimitScope>) context.getInitParam("LIMIT_SCOPE");
    }

    /**
     * Reads ATT_FILE through an unchecked cast, so the cabinet must be present; the person id and
     * date are caller-supplied, not taken from the context. Returns null when no file exists for
     * that person and date or when ATT_PERINFO is absent.
     */
    public static AttendPersonModel getAttendPersonData(TieContextStd context, long personId, LocalDate queryDate) {
        AttFileCabinet attFileCabinet = (AttFileCabinet) context.getInitParam("ATT_FILE");
        AttFileModel attFileModel = attFileCabinet.getByAttPersonIdAndDate(personId, queryDate);
        if (null == attFileModel) {
            return null;
        }
        AttendPersonData attendPersonData = (AttendPersonData) context.getInitParam("ATT_PERINFO");
        if (attendPersonData == null) {
            return null;
        }
        // The person data is keyed by the resolved file model plus the date, so the file lookup
        // must succeed first.
        return attendPersonData.getByBidAndDate(attFileModel, queryDate);
    }

    /**
     * Uses the context's person but a caller-supplied date: finds that person's time-ascription
     * version series for the date, then the version effective on that same date.
     */
    public static TimeAscriptionRule getTimeAscriptionRuleByDate(TieContextStd context, LocalDate chainDate){
        AttPeriodTable attPeriodTable = getAttPeriodTable(context);
        long attPersonId = context.getAttPersonId();
        TimeSeqBo<TimeAscriptionRule> timeAscriptionRuleBo =  attPeriodTable.getAscriptionBoByAttPersonIdAndDate(attPersonId, chainDate);
        return timeAscriptionRuleBo.getVersionByDate(chainDate);
    }

    public static AccumulationInfo getAccumulationInfo(TieContextStd context){
        return (AccumulationInfo) context.getInitParam("ACCMT_INIT");
    }
}
