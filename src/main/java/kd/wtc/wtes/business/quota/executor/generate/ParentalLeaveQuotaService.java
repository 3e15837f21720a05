/*
 * Works out the parental-leave quota amount for one generation period of one child's birth record.
 * calcParentalLeaveQuota finds the birth record named by the detail key's extra dimension key.
 * Under the ACCUMULATE grant rule it scales the standard value by the number of children. It then
 * prorates the first and last years by calendar days. Under NOT_ACCUMULATE it also cuts days that
 * are already covered by grants for the previous birth. That coverage end comes from the grant
 * records held in the context's init params. Without a cycle data set, the coverage end becomes
 * the day before a birthday anniversary. The singleton holds no instance fields, so every input
 * arrives through QuotaContextStd or the ParentalLeaveCalcContext built from it.
 */
package kd.wtc.wtes.business.quota.executor.generate;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.ext.hr.ruleengine.infos.RuleConditionInfo;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.wtc.wtbs.business.model.CircleRestVo;
import kd.wtc.wtbs.business.model.attendperson.FertilityInfo;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.param.WTCParam;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.util.StringUtils;
import kd.wtc.wtes.business.model.AttFileModel;
import kd.wtc.wtes.business.model.attendperson.AttendPersonModel;
import kd.wtc.wtes.business.model.rlqt.ParentalLeaveGrantRecordTable;
import kd.wtc.wtes.business.model.rlqt.QTGenConfig;
import kd.wtc.wtes.business.model.rlqt.QTGenConfigEntry;
import kd.wtc.wtes.business.quota.model.BirthInfoCache;
import kd.wtc.wtes.business.quota.model.GenDetailParam;
import kd.wtc.wtes.business.quota.model.GrantRuleEnum;
import kd.wtc.wtes.business.quota.model.QuotaType;
import kd.wtc.wtes.business.quota.model.QuotaTypeTable;
import kd.wtc.wtes.business.quota.model.SpecialQuotaTypeEnum;
import kd.wtc.wtes.business.quota.std.QuotaContextStd;
import kd.wtc.wtes.business.quota.util.QTConditionsUtils;
import kd.wtc.wtes.business.quota.util.QuotaContextUtil;
import kd.wtc.wtes.common.util.CollectionUtils;
import kd.wtc.wtp.business.cumulate.trading.model.ParentalLeaveGrantRecord;

/**
 * 母婴假额度计算服务
 */
public class ParentalLeaveQuotaService {
    /**
     * Used only to warn when a period is skipped because the birth data is missing or does not
     * fit.
     */
    private static final Log LOG = LogFactory.getLog(ParentalLeaveQuotaService.class);

    /**
     * 母婴假生成周期最大年数默认值
     */
    static final int PL_MAX_PERIOD = 10;

    /**
     * 建假条件参数键：子女年龄
     */
    public static final String CHILD_AGE_PARAM_KEY = "CT_1300_S.3506_S";

    /**
     * WTC parameter key read by getParentLeaveMaxPeriod. The value sets the anniversary that ends
     * the last-year overlap window in calcParentalLeaveQuota.
     */
    static final String PL_MAX_PERIOD_PARAM = "kd.wtc.wtbs.qttie.ql.max.period";

    /**
     * 舍入规则
     */
    static final RoundingMode PL_ROUNDING = RoundingMode.HALF_UP;

    /**
     * One shared instance is enough because the class keeps no per-call state.
     */
    private static final ParentalLeaveQuotaService INSTANCE = new ParentalLeaveQuotaService();

    public static ParentalLeaveQuotaService getInstance() {
        return INSTANCE;
    }

    /**
     * Reads the parameter afresh on every call. PL_MAX_PERIOD is passed as the getInteger default,
     * and it is also returned when reading the parameters throws any exception.
     */
    public Integer getParentLeaveMaxPeriod() {
        try {
            WTCParam wtcParams = WTCAppContextHelper.getWTCParams();
            return wtcParams.getInteger(PL_MAX_PERIOD_PARAM, PL_MAX_PERIOD);
        } catch (Exception ex) {
            return PL_MAX_PERIOD;
        }
    }

    /**
     * 判断是否为母婴假
     *
     * @param contextstd 额度上下文
     * @return true:母婴假
     */
    public boolean isParentalLeave(QuotaContextStd contextstd) {
        // Depends on the QT_TYPE init param being loaded. Without it, no quota type is treated as
        // parental leave.
        QuotaTypeTable quotaTypeTable = (QuotaTypeTable) contextstd.getInitParam("QT_TYPE");
        if (quotaTypeTable == null) {
            return false;
        }
        QuotaType quotaType = quotaTypeTable.getQuotaTypeById(contextstd.getQuotaTypeId());
        return SpecialQuotaTypeEnum.isParentalLeave(quotaType);
    }

    /**
     * 获取当前计算轮次对应的生育信息
     * 从考勤人员数据中查找与当前额度明细关联的生育信息
     *
     * @param contextstd 额度上下文
     * @return 生育信息对象，如果未找到则返回null
     */
    public FertilityInfo getCurrCalFertilityInfo(QuotaContextStd contextstd) {
        // 1. 获取考勤人员数据
        AttendPersonModel attendPersonModel = QuotaContextUtil.getAttendPersonData(contextstd);
        if (attendPersonModel == null) {
            return null;
        }

        // 2. 获取生育信息列表
        List<FertilityInfo> fertilityInfos = attendPersonModel.getFertilityInfos();
        if (WTCCollections.isEmpty(fertilityInfos)) {
            return null;
        }

        // 3. 根据extraDimensionKey匹配生育信息（extraDimensionKey存储的就是生育信息ID）
        String birthIdStr = contextstd.getCurDetailLogicKey().getExtraDimensionKey();
        // An empty key returns null. A non-empty key must be numeric, because Long.valueOf throws
        // NumberFormatException instead of returning null.
        if (StringUtils.isEmpty(birthIdStr)) {
            return null;
        }

        // 4. 遍历生育信息列表，找到匹配的那一条
        Long birthInfoId = Long.valueOf(birthIdStr);
        // Matches by id, and the first match wins when ids repeat.
        return fertilityInfos.stream()
                .filter(fi -> birthInfoId.equals(fi.getId()))
                .findFirst()
                .orElse(null);
    }

    /**
     * Public entry that builds a calc context with no period fields. This works because
     * getMaxGenEndDateFromGrantRecords reads only contextstd, genConfig, attFileModel and the
     * birth record's own fields. Any missing input gives null.
     */
    public Date getPrevBirthInfoMaxCoverageEndDate(QuotaContextStd contextstd, QTGenConfig genConfig) {
        // 1. 获取当前轮次的生育信息
        FertilityInfo currentBirthInfo = this.getCurrCalFertilityInfo(contextstd);
        if (currentBirthInfo == null || currentBirthInfo.getBirthday() == null) {
            return null;
        }

        // 2. 获取员工档案数据
        AttFileModel attFileModel = QuotaContextUtil.getAttFileModle(contextstd);
        if (attFileModel == null) {
            return null;
        }

        // 3. 构建BirthInfoCache（从AttPerson的fertilityInfos）
        BirthInfoCache birthInfoCache = buildBirthInfoCacheFromAttPerson(contextstd, attFileModel);
        if (birthInfoCache == null) {
            birthInfoCache = BirthInfoCache.EMPTY;
        }

        // 4. 获取前一次生育信息
        long employeeId = attFileModel.getEmployeeId();
        Long currentBirthInfoId = currentBirthInfo.getId();
        List<FertilityInfo> prevBirthInfos = birthInfoCache.getPrevBirthInfos(employeeId, currentBirthInfoId);

        if (CollectionUtils.isEmpty(prevBirthInfos)) {
            return null;
        }

        // Only the last previous birth record is consulted, the same rule as
        // getPrevBirthInfoMaxCoverageEnd.
        FertilityInfo prevBirthInfo = prevBirthInfos.get(prevBirthInfos.size() - 1);

        // 无ID时无法查询发放记录，直接返回null
        if (prevBirthInfo.getId() == null) {
            return null;
        }

        // 5. 构建计算上下文并返回
        ParentalLeaveCalcContext ctx = ParentalLeaveCalcContext.builder()
                .contextstd(contextstd)
                .genConfig(genConfig)
                .attFileModel(attFileModel)
                .birthInfo(currentBirthInfo)
                .birthInfoCache(birthInfoCache)
                .build();

        // Returns null when the previous birth has no usable grant record.
        return this.getMaxGenEndDateFromGrantRecords(ctx, prevBirthInfo);
    }

    /**
     * Main calculation. A null value is returned unchanged. The result is null when there is no
     * birth record or birthday, or when the period ends before the birth. Otherwise it is ZERO or
     * a positive amount, at scale 6 whenever any proration applies.
     */
    BigDecimal calcParentalLeaveQuota(BigDecimal value, GenDetailParam param) {
         if (value == null) {
             return value;
         }
        QuotaContextStd contextstd = param.getContext();
        AttFileModel attFileModel = QuotaContextUtil.getAttFileModle(contextstd);
        // Supplies the period start, end and index (periodNum) that every later date comparison
        // uses.
        CircleRestVo circleRestVo = contextstd.getCircleRestVo();

        // 2. 构建BirthInfoCache（从AttPerson的fertilityInfos）
        BirthInfoCache birthInfoCache = buildBirthInfoCacheFromAttPerson(contextstd, attFileModel);
        if (birthInfoCache == null) {
            birthInfoCache = BirthInfoCache.EMPTY;
        }
        // 3. 获取当前轮次的生育信息
        FertilityInfo currentBirthInfo = this.getCurrCalFertilityInfo(contextstd);

        if (currentBirthInfo == null || currentBirthInfo.getBirthday() == null) {
            LOG.warn("没有生育信息或者小孩出生日期。");
            return null;
        }
        // 4. 生育假期间必须>=小孩出生日期
        if (circleRestVo.getEndDate().compareTo(WTCDateUtils.getZeroDate(currentBirthInfo.getBirthday())) < 0) {
            LOG.warn("期间结束日期早于小孩出生日期。");
            return null;
        }
        QTGenConfigEntry configEntry = param.getGenConfigEntry();

        // 5. 构建计算上下文
        ParentalLeaveCalcContext ctx = ParentalLeaveCalcContext.builder()
                .contextstd(contextstd)
                .genConfig(param.getGenConfig())
                .attFileModel(attFileModel)
                .birthInfo(currentBirthInfo)
                .birthInfoCache(birthInfoCache)
                .circleRestVo(circleRestVo)
                .periodStart(circleRestVo.getStartDate())
                .periodEnd(circleRestVo.getEndDate())
                .periodNum(circleRestVo.getIndex())
                .qtGenConfigEntry(param.getGenConfigEntry())
                .conditionParamMap(param.getConditionParamMap())
                .build();


        GrantRuleEnum grantRule = GrantRuleEnum.of(configEntry.getGrantRule());
        // compute children number
        int childCount = currentBirthInfo.getChildrenNumber();
        // 累计发放：单次计算值 = 标准假期时长 × 子女数量
        BigDecimal stdDuration = grantRule == GrantRuleEnum.ACCUMULATE ? value.multiply(BigDecimal.valueOf(childCount)) : value;
        // A zero or negative standard amount skips all proration and overlap work.
        if (stdDuration.compareTo(BigDecimal.ZERO) <= 0) {
            return BigDecimal.ZERO;
        }
        // 6. 获取前一次生育信息的最大覆盖结束日期
        Date maxCoverageEnd = null;
        // 只处理不累计发放的情况
        if (grantRule == GrantRuleEnum.NOT_ACCUMULATE) {
            // Under any other grant rule maxCoverageEnd stays null. The two overlap branches below
            // are then unreachable, and only calendar proration applies.
            maxCoverageEnd = getPrevBirthInfoMaxCoverageEnd(ctx);
        }
        boolean isFirstYear = isFirstYear(ctx);
        boolean isLastYear = isLastYear(ctx);
        BigDecimal adjustedDuration;
        // 7. 判断是否有重叠
        if (isFirstYear && maxCoverageEnd != null && ctx.getBirthInfo().getBirthday().before(maxCoverageEnd)) {
            // 第一年部分重叠：按非重叠天数按比例扣减
            adjustedDuration = this.detectOverlap(stdDuration, ctx, maxCoverageEnd);
        } else if (isLastYear && maxCoverageEnd != null && ctx.getPeriodStart().before(maxCoverageEnd)) {
            // 最后一年部分覆盖：取前次覆盖结束日到最大周期周年日（不晚于期末）之间的天数占期间总天数的比例
            Date anniversaryDate = calcAnniversaryDate(ctx);
            // The anniversary is birth plus the configured max period minus one day. The numerator
            // counts daysBetween with no +1, while the denominator counts a closed range. For
            // example, 91 days over a 366-day period gives a ratio of 0.248634, so 10 becomes
            // 2.486340.
            if (anniversaryDate != null && anniversaryDate.after(maxCoverageEnd)) {
                Date grantEnd = anniversaryDate.before(ctx.getPeriodEnd()) ? anniversaryDate : ctx.getPeriodEnd();
                int numerator = WTCDateUtils.daysBetween(maxCoverageEnd, grantEnd);
                int denominator = WTCDateUtils.daysBetween(ctx.getPeriodStart(), ctx.getPeriodEnd()) + 1;
                BigDecimal ratio = BigDecimal.valueOf(numerator).divide(BigDecimal.valueOf(denominator), 6, PL_ROUNDING);
                adjustedDuration = stdDuration.multiply(ratio).setScale(6, PL_ROUNDING);
            } else {
                // The previous birth's coverage already reaches the last eligible day, so nothing
                // is granted.
                adjustedDuration = BigDecimal.ZERO;
            }
        } else {
            // 默认按日历年比例计算：按小孩出生日期在该期间内所占天数与期间总天数的比例计算
            // 第一年按照出生日-期末计算，最后一年按照期初-最后一个足岁日期计算
            adjustedDuration = this.applyCalendarYearProration(stdDuration, ctx, isFirstYear, isLastYear);

            // 仍有重叠时按比例再扣减
            if (adjustedDuration.compareTo(BigDecimal.ZERO) > 0 && maxCoverageEnd != null
                    && !(isFirstYear && maxCoverageEnd.before(ctx.getBirthInfo().getBirthday()))) {
                // Applied after proration, so both reductions multiply. For example, 10 × 0.251366
                // × 0.751366 gives about 1.888680.
                adjustedDuration = this.detectOverlap(adjustedDuration, ctx, maxCoverageEnd);
            }
        }

        // Any zero or negative result comes back as plain BigDecimal.ZERO, without scale 6.
        if (adjustedDuration.compareTo(BigDecimal.ZERO) <= 0) return BigDecimal.ZERO;
        return adjustedDuration.max(BigDecimal.ZERO);
    }




    /**
     * 从AttPerson的fertilityInfos构建BirthInfoCache
     * 用于获取生育信息
     */
    private BirthInfoCache buildBirthInfoCacheFromAttPerson(QuotaContextStd contextstd, AttFileModel attFileModel) {
        // Returns EMPTY rather than null on missing data, so callers can query the cache directly.
        if (attFileModel == null) {
            return BirthInfoCache.EMPTY;
        }
        AttendPersonModel attendPersonModel = QuotaContextUtil.getAttendPersonData(contextstd);
        if (attendPersonModel == null) {
            return BirthInfoCache.EMPTY;
        }
        List<FertilityInfo> fertilityInfos = attendPersonModel.getFertilityInfos();
        // The cache is keyed by getAttPersonId. The lookups in getPrevBirthInfoMaxCoverageEnd and
        // getPrevBirthInfoMaxCoverageEndDate pass attFileModel.getEmployeeId instead.
        long employeeId = contextstd.getAttPersonId();

        return BirthInfoCache.fromFertilityInfos(employeeId, fertilityInfos);
    }



    /**
     * 判断是否为首年：
     * 未关联周期数据集，且出生日期在 (期间开始, 期间结束] 范围内
     *
     * @param ctx 计算上下文
     * @return 是否为首年
     */
    private boolean isFirstYear(ParentalLeaveCalcContext ctx) {
        // 周期数据集模式下，一直为false
        if (isCycDataSet(ctx.getGenConfig())) return false;
        Date birthDate = ctx.getBirthInfo().getBirthday();
        // The lower bound is exclusive. A birth exactly on the period start is not a first year,
        // so it receives the full, unprorated amount.
        return birthDate.compareTo(ctx.getPeriodStart()) > 0 && birthDate.compareTo(ctx.getPeriodEnd()) <= 0;
    }

    /**
     * 判断是否为末年：
     * 未关联周期数据集，当前条件参数满足建假条件，而按期末子女年龄计算时不再满足
     *
     * @param ctx 计算上下文
     * @return 是否为末年
     */
    private boolean isLastYear(ParentalLeaveCalcContext ctx) {
        // 周期数据集模式下，一直为false
        if (isCycDataSet(ctx.getGenConfig())) return false;


        QTGenConfigEntry qtGenConfigEntry = ctx.getQtGenConfigEntry();
        // Without a replace condition or condition params, the last year can never be detected,
        // and the final period is not prorated.
        if (qtGenConfigEntry == null) return false;

        RuleConditionInfo ruleConditionInfo = qtGenConfigEntry.getReplaceConditionInfo();
        if (ruleConditionInfo == null) return false;

        Map<String, Object> paramMap = ctx.getConditionParamMap();
        if (paramMap == null || paramMap.isEmpty()) {
            return false;
        }
        // 复用建假条件判断：当前满足条件、以期末子女年龄校验不满足则为末年
        boolean startMatched = QTConditionsUtils.checkLimitConditions(ruleConditionInfo, paramMap);
        if (!startMatched) {
            return false;
        }
        // Copied so the caller's condition map keeps the original child age.
        Map<String, Object> endParamMap = new HashMap<>(paramMap);
        Date birthDate = ctx.getBirthInfo().getBirthday();
        // With no birthday the copy equals paramMap, so endMatched repeats startMatched and the
        // method returns false.
        if (birthDate != null) {
            int endAge = QTConditionsUtils.calculateAge(birthDate, ctx.getPeriodEnd());
            // Replaces the child age with the age at period end. For example, with a condition of
            // age below 3, a child aged 2 who turns 3 inside the period matches at the start and
            // fails at the end, so this is the last year.
            endParamMap.put(CHILD_AGE_PARAM_KEY, endAge);
        }
        boolean endMatched = QTConditionsUtils.checkLimitConditions(ruleConditionInfo, endParamMap);
        return !endMatched;

    }

    /**
     * 计算最大周期年数对应的周年日期
     */
    private Date calcAnniversaryDate(ParentalLeaveCalcContext ctx) {
        Date birthDate = ctx.getBirthInfo().getBirthday();
        if (birthDate == null) {
            return null;
        }
        // Uses the configured maximum period rather than the child's current age. This differs
        // from the last-year proration in applyCalendarYearProration.
        int maxPeriod = getParentLeaveMaxPeriod();
        // 周年日期 = 出生日期 + maxPeriod年 - 1天
        Calendar cal = Calendar.getInstance();
        cal.setTime(birthDate);
        // For example, a birth on 2020-03-15 with a max period of 10 gives 2030-03-14, in the
        // JVM's default time zone.
        cal.add(Calendar.YEAR, maxPeriod);
        cal.add(Calendar.DATE, -1);
        return cal.getTime();
    }

    /**
     * 日历年比例切分（首年/末年）
     * 天数按闭区间计数，比例保留6位小数并按HALF_UP舍入。
     */
    BigDecimal applyCalendarYearProration(BigDecimal stdDuration, ParentalLeaveCalcContext ctx, boolean isFirstYear, boolean isLastYear) {
        // 周期数据集模式不做比例切分
        if (isCycDataSet(ctx.getGenConfig()))
            return stdDuration;
        Date periodStart = ctx.getPeriodStart();
        Date periodEnd = ctx.getPeriodEnd();
        Date birthDate = ctx.getBirthInfo().getBirthday();

        // Closed-range count. A full leap year gives 366 and a single-day period gives 1.
        int allDays = WTCDateUtils.daysBetween(periodStart, periodEnd) + 1;

        if (isFirstYear) {
            // 首年：(出生日到期末的天数 / 期间总天数) × 标准假期时长
            int days = WTCDateUtils.daysBetween(birthDate, periodEnd) + 1;
            BigDecimal ratio = BigDecimal.valueOf(days).divide(BigDecimal.valueOf(allDays), 6, PL_ROUNDING);
            return stdDuration.multiply(ratio).setScale(6, PL_ROUNDING);
        }

        if (isLastYear) {
            // 末年：(期初到期末子女年龄对应周年日前一天的天数 / 期间总天数) × 标准假期时长
            int periodNum = QTConditionsUtils.calculateAge(birthDate, periodEnd);
            Date anniversaryDate = calcBirthdayAnniversary(birthDate, periodNum);
            // For example, a birth on 2021-07-01 with period end 2024-12-31 gives age 3 and a
            // cut-off of 2024-06-30. That is 182 of 366 days, a ratio of 0.497268.
            int days = WTCDateUtils.daysBetween(periodStart, anniversaryDate) + 1;
            BigDecimal ratio = BigDecimal.valueOf(days).divide(BigDecimal.valueOf(allDays), 6, PL_ROUNDING);
            return stdDuration.multiply(ratio).setScale(6, PL_ROUNDING);
        }

        return stdDuration;
    }

    private boolean isCycDataSet(QTGenConfig genConfig){
        long cycDataSetId = genConfig.getCycDateSet();
        // With a cycle data set, first and last year detection and calendar proration are all
        // switched off.
        return cycDataSetId != 0L;//0：表示未关联周期数据集；非0：表示已关联相应周期数据集。
    }

    /**
     * 检测当前期间与前一次生育信息最大覆盖结束日期的重叠，并按非重叠天数比例扣减
     * 日期约定：使用闭区间 [start, end]。
     * 重叠区间：periodStart ~ min(maxCoverageEnd, periodEnd)
     */
    private BigDecimal detectOverlap(BigDecimal stdDuration, ParentalLeaveCalcContext ctx, Date maxCoverageEnd) {
        if (maxCoverageEnd == null) {
            return stdDuration;
        }
        Date pStart = ctx.getPeriodStart();
        Date pEnd = ctx.getPeriodEnd();

        // 覆盖结束日早于期间开始，无重叠
        if (maxCoverageEnd.before(pStart)) {
            return stdDuration;
        }

        // 期间总天数（闭区间计数）
        int totalDays = WTCDateUtils.daysBetween(pStart, pEnd) + 1;
        // 重叠结束日取覆盖结束日与期间结束日中较早者
        Date overlapEnd = maxCoverageEnd.before(pEnd) ? maxCoverageEnd : pEnd;
        int overlapDays = WTCDateUtils.daysBetween(pStart, overlapEnd) + 1;

        // 全部覆盖
        if (overlapDays >= totalDays) {
            return BigDecimal.ZERO;
        }

        // Since maxCoverageEnd is not before pStart here, this is reached only if the period end
        // falls before its start.
        if (overlapDays <= 0) {
            return stdDuration;
        }

        // 部分覆盖：(totalDays - overlapDays) / totalDays × 标准假期时长
        long nonOverlapDays = totalDays - overlapDays;
        BigDecimal ratio = BigDecimal.valueOf(nonOverlapDays)
                .divide(BigDecimal.valueOf(totalDays), 6, PL_ROUNDING);
        return stdDuration.multiply(ratio).setScale(6, PL_ROUNDING).max(BigDecimal.ZERO);
    }

    /**
     * 获取前一次生育信息的最大覆盖结束日期
     * 以前一次生育信息的假期发放记录为准
     */
    private Date getPrevBirthInfoMaxCoverageEnd(ParentalLeaveCalcContext ctx) {
        // The previous-birth lookup uses the attendance file's employee id.
        long employeeId = ctx.getAttFileModel().getEmployeeId();
        Long currentBirthInfoId = ctx.getBirthInfo().getId();

        // 获取前一次生育信息
        List<FertilityInfo> prevBirthInfos = ctx.getBirthInfoCache()
                .getPrevBirthInfos(employeeId, currentBirthInfoId);

        if (CollectionUtils.isEmpty(prevBirthInfos)) {
            return null;
        }

        // 取最近的生育信息（数组尾部）
        FertilityInfo prevBirthInfo = prevBirthInfos.get(prevBirthInfos.size() - 1);
        if (prevBirthInfo.getId() == null) {
            return null;
        }

        return getMaxGenEndDateFromGrantRecords(ctx, prevBirthInfo);
    }

    /**
     * 从发放记录中获取指定生育信息的最大覆盖结束日期
     * 关联周期数据集：直接返回最大的 genEndDate
     * 未关联周期数据集：按最大 genEndDate 时的子女年龄计算对应周年日前一天
     */
    private Date getMaxGenEndDateFromGrantRecords(ParentalLeaveCalcContext ctx, FertilityInfo birthInfo) {
        Long birthInfoId = birthInfo.getId();
        if (birthInfoId == null) {
            return null;
        }
        // Requires the QT_PL_GRANT_RECORD init param. Records are filtered by attendance file bid,
        // birth id and the current quota type, and invalid ones are excluded.
        ParentalLeaveGrantRecordTable grantRecordTable = (ParentalLeaveGrantRecordTable) ctx.getContextstd().getInitParam("QT_PL_GRANT_RECORD");
        if (grantRecordTable == null) {
            return null;
        }
        long attFileBoId = ctx.getAttFileModel().getBid();
        List<ParentalLeaveGrantRecord> records = grantRecordTable.getNoInvalidByFileBoIdAndBirthInfoId(attFileBoId, birthInfoId, ctx.getContextstd().getQuotaTypeId());
        if (CollectionUtils.isEmpty(records)) {
            return null;
        }

        // 取所有发放记录中最大的 genEndDate
        Date maxGenEnd = null;
        // Records with a null genEndDate are skipped. If every record lacks one, maxGenEnd stays
        // null.
        for (ParentalLeaveGrantRecord record : records) {
            if (record.getGenEndDate() != null && (maxGenEnd == null || record.getGenEndDate().after(maxGenEnd))) {
                maxGenEnd = record.getGenEndDate();
            }
        }

        if (!isCycDataSet(ctx.getGenConfig())) {
            // 未关联周期数据集：按 genEndDate 时的子女年龄计算周年日前一天作为覆盖结束日
            if (maxGenEnd == null) {
                return null;
            }
            // For example, a birth on 2019-05-10 with latest genEndDate 2023-12-31 gives age 4, so
            // coverage ends 2023-05-09.
            int periodNum = calcPeriodNumByDate(birthInfo, maxGenEnd);
            return calcBirthdayAnniversary(birthInfo, periodNum);
        }
        // 关联周期数据集：genEndDate 即为覆盖结束日
        return maxGenEnd;
    }

    /**
     * 计算出生日期加 maxPeriod 年再减 1 天的日期
     * maxPeriod=1 → 一周年 - 1天
     * maxPeriod=2 → 两周年 - 1天
     */
    private Date calcBirthdayAnniversary(FertilityInfo birthInfo, int maxPeriod) {
        Date birthday = birthInfo.getBirthday();
        if (birthday == null) {
            return null;
        }
        return calcBirthdayAnniversary(birthday, maxPeriod);
    }

    /**
     * Calendar.add pins 29 February to 28 February in non-leap years. A birth on 2020-02-29 plus
     * one year therefore becomes 2021-02-28, and then 2021-02-27 after the day is subtracted.
     */
    private Date calcBirthdayAnniversary(Date birthday, int maxPeriod) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(birthday);
        cal.add(Calendar.YEAR, maxPeriod);
        cal.add(Calendar.DATE, -1);
        return cal.getTime();
    }

    /**
     * 根据目标日期计算子女周岁数作为周期序号
     */
    private int calcPeriodNumByDate(FertilityInfo birthInfo, Date targetDate) {
        // Returns 0 when a date is missing. calcBirthdayAnniversary then yields the day before the
        // birth.
        Date birthday = birthInfo.getBirthday();
        if (birthday == null || targetDate == null) {
            return 0;
        }
        return QTConditionsUtils.calculateAge(birthday, targetDate);
    }

}
