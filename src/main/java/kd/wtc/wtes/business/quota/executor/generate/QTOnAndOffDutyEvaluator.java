/*
 * Turns each standard-duration leaf node from the previous quota step into an enjoyment-duration
 * node. Its value is scaled by a join-date factor and a departure factor taken from the node's
 * matched calculation rule. doEvaluate drives the work. For each rule it fills two shared maps
 * once, keyed by "in_" or "out_" plus the rule id. It then multiplies, optionally rounds, and
 * emits the new enjoyment node followed by a copy of the standard node. getQtInConvert chooses the
 * join-date window and hands the factor maths to getInConvertFactor or getMonthAndPeriodFactor.
 * The final value is also written into matching line details in the context before the extension
 * hook runs.
 */
package kd.wtc.wtes.business.quota.executor.generate;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.sdk.wtc.wtes.business.qte.executor.QuotaDetail;
import kd.sdk.wtc.wtes.business.qte.executor.QuotaDetailInOut;
import kd.wtc.wtbs.business.model.attendperson.FertilityInfo;
import kd.wtc.wtbs.common.enums.AttitemUnitEnum;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.util.StringUtils;
import kd.wtc.wtes.business.core.VScope;
import kd.wtc.wtes.business.model.AttFileModel;
import kd.wtc.wtes.business.model.AttItemSpec;
import kd.wtc.wtes.business.model.AttItemSpecData;
import kd.wtc.wtes.business.model.AttPeriodModel;
import kd.wtc.wtes.business.model.AttPeriodTable;
import kd.wtc.wtes.business.model.EvaluationRuleModel;
import kd.wtc.wtes.business.model.quotacal.detailadjust.QTDetailAdjustTable;
import kd.wtc.wtes.business.model.rlqt.QTCalRule;
import kd.wtc.wtes.business.model.rlqt.QTGenConfig;
import kd.wtc.wtes.business.model.rlqt.QTGenConfigEntry;
import kd.wtc.wtes.business.model.rlqt.QTInConvert;
import kd.wtc.wtes.business.model.rlqt.QTInConvertEntry;
import kd.wtc.wtes.business.model.rlqt.QTTurnOverConvert;
import kd.wtc.wtes.business.model.rlqt.qtenum.QTConvertMethodEnum;
import kd.wtc.wtes.business.model.rlqt.qtenum.QTConvertTypeEnum;
import kd.wtc.wtes.business.model.rlqt.qtenum.QTGenTypeEnum;
import kd.wtc.wtes.business.quota.QuotaMsgLevel;
import kd.wtc.wtes.business.quota.datanode.QuotaAttItemValue;
import kd.wtc.wtes.business.quota.datanode.QuotaAttItemValueStd;
import kd.wtc.wtes.business.quota.model.QuotaAttItemInstance;
import kd.wtc.wtes.business.quota.model.QuotaAttItemType;
import kd.wtc.wtes.business.quota.std.QuotaContextStd;
import kd.wtc.wtes.business.quota.std.QuotaDataNodeStd;
import kd.wtc.wtes.business.quota.std.QuotaDataResultStd;
import kd.wtc.wtes.business.quota.std.QuotaEvaluatorStd;
import kd.wtc.wtes.business.quota.std.QuotaMessageStd;
import kd.wtc.wtes.business.quota.util.QTDepartUtils;
import kd.wtc.wtes.business.quota.util.QteGenExtPluginUtils;
import kd.wtc.wtes.business.quota.util.QuotaContextUtil;
import kd.wtc.wtes.common.util.CollectionUtils;
import kd.wtc.wtp.business.cumulate.trading.model.QTLineDetail;

/**
 * <p>按入职、离职折算标准时长，生成享有时长的执行器</p>
 */
public class QTOnAndOffDutyEvaluator implements QuotaEvaluatorStd {

    /**
     * Number of decimal places used by every factor division, always with HALF_UP rounding.
     */
    private static final int SACLE = 6;
    /**
     * Prefix of the cache key for join-date conversion; joined with the rule id, so all items
     * sharing a rule reuse one computed factor.
     */
    private static final String IN_PRE_KEY = "in_";
    /**
     * Prefix for the departure conversion key, kept apart from the join-date key so both can be
     * cached for the same rule id.
     */
    private static final String OUT_PRE_KEY = "out_";

    /**
     * Evaluates the nodes produced by the previous executor in the chain.
     */
    @Override
    public QuotaDataResultStd doEvaluate(QuotaContextStd context) {

        return doEvaluate(context, context.getDataNodesOfPrevStepExecutor());
    }


    @Override
    public QuotaDataResultStd doEvaluate(QuotaContextStd context, List<QuotaDataNodeStd> dataNodes) {

        // With no input nodes at all, the step is excluded with a warning instead of failing.
        if (CollectionUtils.isEmpty(dataNodes)) {
            return QuotaDataResultStd.exclusion(new QuotaMessageStd(QuotaMsgLevel.WARNING,
                    ResManager.loadKDString("没有享有时长生成。", "QTOnAndOffDutyEvaluator_0",
                            "wtc-wtes-business", new Object[0])));
        }
        context.getChainDate();
        List<QuotaAttItemValueStd> quotaAttStds = dataNodes.stream().map(QuotaAttItemValueStd.class::cast)
                .collect(Collectors.toList());
        //标准时长节点
        final List<QuotaAttItemValueStd> durationItems = quotaAttStds.stream()
                .filter(qt -> qt.isLeaf() && QuotaAttItemType.STANDARD == qt.getAttItemInstance().getQuotaAttItemType())
                .collect(Collectors.toList());
        // Only leaf nodes typed STANDARD are converted; if none exist the step is excluded at INFO
        // level, so other node types alone produce no output.
        if (CollectionUtils.isEmpty(durationItems)) {
            return QuotaDataResultStd.exclusion(new QuotaMessageStd(QuotaMsgLevel.INFO,
                    ResManager.loadKDString("没有标准时长生成。", "QTOnAndOffDutyEvaluator_2",
                            "wtc-wtes-business", new Object[0])));
        }
        QuotaContextUtil.getAttFileModle(context);
        final AttItemSpecData attItemSpecData = context.getInitParamMust("ATT_ITEM_SPEC", AttItemSpecData.class);
       //调整信息
        QTDetailAdjustTable qtDetailAdjustTable = (QTDetailAdjustTable) context.getInitParam("QT_DETAIL_ADJUST");
        // 折算系数及是否折算，按入职/离职前缀加规则id区分
        Map<String, BigDecimal> convertMap = new HashMap<>();
        Map<String, Boolean> isConvertMap = new HashMap<>();
        // Receives two nodes per standard item (enjoyment first, then the standard copy), so the
        // given size is only an initial capacity.
        List<QuotaAttItemValue> avAttItemValues = new ArrayList<>(durationItems.size());
        //标准时长处理
        durationItems.forEach(dt -> {
            // 计算校验
            QTCalRule qtCalRule = (QTCalRule) dt.getMatchedRule();
            // Every standard item must carry a calculation rule; a missing one aborts the whole
            // evaluation, not just this item.
            if (qtCalRule == null) {
                throw new KDBizException(ResManager.loadKDString("未匹配“定额规则”下的计算规则，请检查“考勤档案”下“定额方案”内的“定额规则”的配置项。",
                        "QTOnAndOffDutyEvaluator_1", "wtc-wtes-business", new Object[0]));
            }
            // 规则内入职折算
            QTInConvert qtInConvert = qtCalRule.getInconVersion();
            // 规则内离职折算
            QTTurnOverConvert qtTurnOverConvet = qtCalRule.getTurnOverConversion();
            QuotaAttItemInstance attItemInstance = dt.getAttItemInstance();
            // The generation config version is picked by the item's org end day, and its entry by
            // the item's detail id; that entry supplies the enjoy item and the round rule.
            QTGenConfig genConfig = (QTGenConfig) qtCalRule.getGenConfig().getVersionByDate(dt.getAttItemInstance().getOrgEndDay());
            QTGenConfigEntry qtGenConfigEntry = genConfig.getQtGenCfEntryByDetail(attItemInstance.getQtDetailId());
            // Rounding is later allowed only when the config's generation type is GEN_FIX.
            boolean roundTag = QTGenTypeEnum.GEN_FIX == genConfig.getQtType().getqTGenTypeEnum();
            BigDecimal itemValue = attItemInstance.getItemValue();
            //临时享受时长
            QuotaAttItemValue tmpAttItemValue = this.buildQuotaAttItemValue(dt, itemValue, qtGenConfigEntry, attItemSpecData, context.getChainDate());
            String inKey = IN_PRE_KEY + qtCalRule.getId();
            // 折算系数获取
            if (!isConvertMap.containsKey(inKey)) {
                // getQtInConvert always records a flag for inKey, even when the rule has no
                // join-date conversion, so the unboxing of isConvertMap.get(inKey) below finds a
                // value.
                this.getQtInConvert(qtCalRule, context, convertMap, isConvertMap);
            }
            BigDecimal finalFactor = convertMap.get(inKey);
            // 需要折算
            if (isConvertMap.get(inKey) && finalFactor != null) {
                // A true flag with a null factor (from getInConvertFactor's default branch or an
                // empty entry list) skips scaling here but still counts for rounding below.
                // Example: 10 days with factor 0.75 become 7.5.
                itemValue = itemValue.multiply(finalFactor);
                // 折算基数
                if (BigDecimal.ZERO.compareTo(qtInConvert.getConvertFactor()) > 0
                        && QTConvertTypeEnum.ALL_PERIOD == qtInConvert.getConvertType()) {
                    itemValue = itemValue.multiply(qtInConvert.getConvertFactor());
                }
                // Labels the node with the join-date conversion rule as the rule that shaped its
                // value.
                tmpAttItemValue.setEvaluationRule(EvaluationRuleModel.of(qtInConvert.getId(), "wtp_qtinconversion"));
            }
            String outKey = OUT_PRE_KEY + qtCalRule.getId();
            // Departure factors are cached under the out key in the same way; QTDepartUtils is
            // handed the rule, the departure config and both maps, once per rule.
            if (!isConvertMap.containsKey(outKey)) {
                QTDepartUtils.getQTThurnOverConvert(qtCalRule, context, qtTurnOverConvet, convertMap, isConvertMap);
            }
            BigDecimal finalThurnFactor = convertMap.get(outKey);
            // A true dpConvert skips departure scaling for this item. A per-detail setting in the
            // adjust table wins over a per-rule setting, and the default is false.
            boolean dpConvert = false;
            if (qtDetailAdjustTable.getDetailConvertById() != null && qtDetailAdjustTable.getDetailConvertById().get(attItemInstance.getQtDetailId()) != null) {
                dpConvert = (Boolean) qtDetailAdjustTable.getDetailConvertById().get(attItemInstance.getQtDetailId());
            } else {
                // The rule key groups items by file, quota type, period circle, period number and
                // an optional change-end date; a null entry for it also leaves dpConvert false.
                String ruleKey = getRuleKey(attItemInstance);
                if (qtDetailAdjustTable.getDetailConvertByRule() != null) {
                    Boolean convertTag = (Boolean) qtDetailAdjustTable.getDetailConvertByRule().get(ruleKey);
                    dpConvert = convertTag != null ? convertTag : false;
                }
            }
            // 需要折算
            if (isConvertMap.get(outKey) && finalThurnFactor != null && !dpConvert) {
                // Departure scaling runs after join-date scaling, so the two factors compound: 10
                // × 0.75 × 0.5 = 3.75.
                itemValue = itemValue.multiply(finalThurnFactor);
                // 折算基数
                if (BigDecimal.ZERO.compareTo(qtTurnOverConvet.getSafActor()) > 0
                        && QTConvertMethodEnum.CONVERT_LEAVE_DAY != qtTurnOverConvet.getConvertMethod()) {
                    itemValue = itemValue.multiply(qtTurnOverConvet.getSafActor());
                }
                // Labels the node with the departure conversion rule when that scaling applies,
                // after any join-date label set above.
                tmpAttItemValue.setEvaluationRule(EvaluationRuleModel.of(qtTurnOverConvet.getId(), "wtp_qtturnoverconver"));
            }
            // Rounding depends on the conversion flags, not on whether a factor was actually
            // multiplied; a round rule id of 0 means no rounding.
            if (roundTag && (isConvertMap.get(inKey) || isConvertMap.get(outKey)) && qtGenConfigEntry.getRoundRule() != 0L) {
                itemValue = QuotaContextUtil.roundValue(context, qtGenConfigEntry.getRoundRule(), itemValue);
                tmpAttItemValue.setEvaluationRule(EvaluationRuleModel.of(qtGenConfigEntry.getRoundRule(), "wtbd_roundrule"));
            }
            // Only at this point does the enjoyment node receive its final value.
            tmpAttItemValue.getAttItemInstance().setItemValue(itemValue);
            // 保留标准时长节点
            QuotaAttItemValue starQuotaItemValue = dt.unwrapAndCopy();
            starQuotaItemValue.setMatchedRule(dt.getMatchedRule());
            starQuotaItemValue.setParentDataNodes(Collections.singletonList(dt));
            avAttItemValues.add(tmpAttItemValue);
            avAttItemValues.add(starQuotaItemValue);
            //计算明细
            String key = context.getCurDetailLogicKey().getIndexKey();
            List<QTLineDetail> qtDetails = (List<QTLineDetail>) context.getVariable(key, VScope.LINE);
            if (!CollectionUtils.isEmpty(qtDetails)) {
                BigDecimal finalItemValue = itemValue;
                for (QTLineDetail qtLineDetail : qtDetails) {
                    if (qtLineDetail.getBid() == attItemInstance.getQtDetailId().longValue()) {
                        qtLineDetail.setOwnValue(finalItemValue);
                        qtLineDetail.setDpConvert(dpConvert);
                    }
                }
            }

        });

        // Hands the result list, the "in_out" tag and buildQuotaDetail to the extension plugin
        // hook before reporting success.
        QteGenExtPluginUtils.afterDoEvalua(context, avAttItemValues, "in_out", QTOnAndOffDutyEvaluator::buildQuotaDetail);
        return QuotaDataResultStd.success(avAttItemValues);

    }



    /**
     * 获取入职折算系数
     */
    private void getQtInConvert(QTCalRule qtCalRule, QuotaContextStd context, Map<String, BigDecimal> convertMap, Map<String, Boolean> isConvertMap) {
        // Computes the join-date factor for one rule and stores it, with its flag, under "in_"
        // plus the rule id.
        QTInConvert qtInConvert = qtCalRule.getInconVersion();
        AttFileModel attFileModel = QuotaContextUtil.getAttFileModle(context);
        Date endDate = context.getCircleRestVo().getEndDate();
        Date startDate = context.getCircleRestVo().getStartDate();
        Date startDay = QuotaContextUtil.getBoStartDay(context);
        // The join date is tested against a window from the later of the business-object start day
        // and the circle start up to the chain date. The factor itself is measured over the full
        // circle start and end.
        startDay = startDay.compareTo(startDate) >= 0 ? startDay : startDate;
        Date endDay = WTCDateUtils.toDate(context.getChainDate());
        // Stays false when the rule has no join-date conversion or the join date lies outside the
        // window; in both cases doEvaluate skips scaling.
        Boolean inConvertTag = Boolean.FALSE;
        String key = IN_PRE_KEY + qtCalRule.getId();
        if (qtInConvert != null) {
            // 折算系数
            BigDecimal factor = BigDecimal.ONE;
            //员工-入职日期
            Date inConvertDate = QuotaContextUtil.getJoinDate(context);
            // A join-date conversion rule cannot be applied without a join date, so its absence is
            // raised as a business error.
            if (inConvertDate == null) {
                throw new KDBizException(ResManager.loadKDString("没有入职日期。",
                        "QTOnAndOffDutyEvaluator_4", "wtc-wtes-business", new Object[0]));
            }
            //第N次生育 生育日期为开始时间
            ParentalLeaveQuotaService parentalLeaveQuotaService = ParentalLeaveQuotaService.getInstance();
            // For parental leave, a birthday inside the circle replaces both the window start and
            // the circle start, so the factor is counted from the birth instead.
            if (parentalLeaveQuotaService.isParentalLeave(context)) {
                FertilityInfo fertilityInfo = parentalLeaveQuotaService.getCurrCalFertilityInfo(context);
                if (fertilityInfo != null && fertilityInfo.getBirthday() != null
                        && fertilityInfo.getBirthday().compareTo(startDate) >= 0
                        && fertilityInfo.getBirthday().compareTo(endDate) <= 0) {
                    startDay = fertilityInfo.getBirthday();
                    startDate = fertilityInfo.getBirthday();
                }
            }
            Calendar inCalendar = Calendar.getInstance();
            inCalendar.setTime(inConvertDate);
            // 入职日期在周期内
            if (inConvertDate.compareTo(endDay) <= 0 && inConvertDate.compareTo(startDay) >= 0) {
                // 按考勤期间折算：需要根据入职日期转成入职年月
                if (QTConvertMethodEnum.CONVERT_OTHER_DAY == qtInConvert.getConvertMethod()) {
                    AttPeriodTable attPeriodTable = (AttPeriodTable) context.getInitParam("ATT_PERIOD");
                    List<AttPeriodModel> attPeriods = attPeriodTable.getAttPeriodList(attFileModel.getBid());
                    // Conversion by attendance period needs the file's periods; having none
                    // configured is an error rather than a factor of one.
                    if (CollectionUtils.isEmpty(attPeriods)) {
                        throw new KDBizException(ResManager.loadKDString("“入职折算”类型为按考勤期间折算，考勤档案下未配置“考勤期间”，请前往“考勤档案”执行“考勤期间”的配置。",
                                "QTOnAndOffDutyEvaluator_5", "wtc-wtes-business", new Object[0]));
                    }
                    // 与周期相交的考勤期间，按开始时间排序
                    Date finalStartDate = startDate;
                    Date finalEndDate = endDate;
                    List<AttPeriodModel> needAttPeriods = attPeriods.stream().filter(attPeriod -> attPeriod.getEndDate().compareTo(finalStartDate) >= 0
                            && attPeriod.getStartDate().compareTo(finalEndDate) <= 0).sorted(Comparator.comparing(AttPeriodModel::getStartDate)).collect(Collectors.toList());
                    // 需要折算
                    if (!CollectionUtils.isEmpty(needAttPeriods)) {
                        QTConvertTypeEnum qtConvertTypeEnum = qtInConvert.getConvertType();
                        // 总的考勤期间
                        int periodMonth = needAttPeriods.size();
                        // 入职前考勤期间
                        Date finalInConvertDate = inConvertDate;
                        // Periods that end strictly before the join date count as lost. Example:
                        // with 12 overlapping monthly periods and a join in the fourth, 3 are
                        // lost.
                        List<AttPeriodModel> bfInAttPeriods = needAttPeriods.stream().filter(attPeriod -> attPeriod.getEndDate().before(finalInConvertDate))
                                .collect(Collectors.toList());
                        int inCverMonth = bfInAttPeriods.size();
                        // 按期间数计算折算系数
                        factor = getMonthAndPeriodFactor(qtConvertTypeEnum, inCalendar, periodMonth, inCverMonth, qtInConvert);
                    }
                } else {
                    // All other methods go through getInConvertFactor, measured over the circle
                    // dates rather than the shortened window.
                    factor = getInConvertFactor(qtInConvert, inConvertDate, startDate, endDate);
                }
                inConvertTag = Boolean.TRUE;
            }
            // A join date outside the window stores a factor of ONE with a false flag; inside it,
            // the stored factor may be null.
            convertMap.put(key, factor);
        }
        // Always recorded, so doEvaluate computes this rule only once per evaluation.
        isConvertMap.put(key, inConvertTag);
    }


    /**
     * 构建临时享受时长节点 供下级计算使用
     *
     * @param dt             父节点
     * @param itemValue      时长值
     */
    private QuotaAttItemValue buildQuotaAttItemValue(QuotaAttItemValueStd dt, BigDecimal itemValue, QTGenConfigEntry qtGenConfigEntry, AttItemSpecData attItemSpecData, LocalDate localDate) {
        // The enjoyment instance takes its attendance item spec from the entry's enjoy item at the
        // chain date, and its unit from that spec. Identity, period fields, generation and use
        // dates, change range and file ids are copied from the standard node.
        QuotaAttItemInstance attItemInstance = dt.getAttItemInstance();
        AttItemSpec attItemSpec = attItemSpecData.getByBidAndDate(qtGenConfigEntry.getEnjoyAttItem(), localDate);
        Date genStartDate = attItemInstance.getGenStartDate();
        Date genEndDate = attItemInstance.getGenEndDate();
        Date useEndDate = attItemInstance.getUseEndDate();
        Date useStartDate = attItemInstance.getUseStartDate();
        QuotaAttItemInstance quotaAttItemInstance = new QuotaAttItemInstance(attItemInstance.getQtDetailId(), attItemSpec, itemValue, AttitemUnitEnum.of(attItemSpec.getUnit()),
                QuotaAttItemType.DURATION_ENJOYMENT, attItemInstance.getSource(), attItemInstance.getQttypeId(),
                attItemInstance.getPeriodcircleId(), attItemInstance.getPeriodNum(), attItemInstance.getPeriodAttribtion());
        quotaAttItemInstance.setGenEndDate(genEndDate);
        quotaAttItemInstance.setGenStartDate(genStartDate);
        quotaAttItemInstance.setUseEndDate(useEndDate);
        quotaAttItemInstance.setUseStartDate(useStartDate);
        quotaAttItemInstance.setChangeEnd(attItemInstance.getChangeEnd());
        quotaAttItemInstance.setChangeSatrt(attItemInstance.getChangeSatrt());
        quotaAttItemInstance.setOrgEndDay(attItemInstance.getOrgEndDay());
        quotaAttItemInstance.setAttFileVId(attItemInstance.getAttFileVId());
        quotaAttItemInstance.setAttFileBoId(attItemInstance.getAttFileBoId());
        // The original standard node becomes the parent, and the matched rule is shared so later
        // steps see the same rule.
        QuotaAttItemValue attItemValue = (QuotaAttItemValue) ((QuotaAttItemValue.Builder) QuotaAttItemValue.builder().appendParentDataNode(dt)).attItemInstance(quotaAttItemInstance).build();
        attItemValue.setMatchedRule(dt.getMatchedRule());
        return attItemValue;
    }


    /**
     * 获取入职折算系数
     *
     * @param inConvertDate 入职日期
     * @param startDate     起始日期
     * @param endDate       结束日期
     */
    private BigDecimal getInConvertFactor(QTInConvert qtInConvert, Date inConvertDate, Date startDate, Date endDate) {
        // 折算系数
        BigDecimal factor = null;
        // 按折算方式
        switch (qtInConvert.getConvertMethod()) {
            // 不折算
            case CONVERT_ALL:
                // CONVERT_ALL yields one, leaving the value unchanged but still flagged as
                // converted.
                factor = BigDecimal.ONE;
                break;
            // 按入职日期到期末日期的天数折算
            case CONVERT_LAST_WORK_DAY:
                // Example: with 92 days counted from joining to the end and 365 in the circle, the
                // factor is 92/365 = 0.252055 at six places.
                BigDecimal betweenDay = BigDecimal.valueOf(WTCDateUtils.daysBetween(inConvertDate, endDate) + 1);
                BigDecimal periodDay = BigDecimal.valueOf(WTCDateUtils.daysBetween(startDate, endDate) + 1);
                factor = betweenDay.divide(periodDay, SACLE, RoundingMode.HALF_UP);
                break;
            // 按月折算：将开始月、结束月和入职月转成月数做差
            case CONVERT_LEAVE_DAY:
                // Example: a circle from January to December gives 12 months; a join in April
                // gives 3 months before joining (the joining month is not subtracted here).
                QTConvertTypeEnum qtConvertTypeEnum = qtInConvert.getConvertType();
                // 到期月
                Calendar endCalendar = Calendar.getInstance();
                endCalendar.setTime(endDate);
                // 开始月
                Calendar startCalendar = Calendar.getInstance();
                startCalendar.setTime(startDate);
                // 入职月
                Calendar inCoverCalendar = Calendar.getInstance();
                inCoverCalendar.setTime(inConvertDate);
                // 总的月份
                int periodYear = endCalendar.get(Calendar.YEAR) - startCalendar.get(Calendar.YEAR);
                int periodMonth = periodYear * 12 + (endCalendar.get(Calendar.MONTH) - startCalendar.get(Calendar.MONTH)) + 1;
                // 入职前月份
                int inCverYear = inCoverCalendar.get(Calendar.YEAR) - startCalendar.get(Calendar.YEAR);
                int inCverMonth = inCverYear * 12 + (inCoverCalendar.get(Calendar.MONTH) - startCalendar.get(Calendar.MONTH));
                // 折算系数
                factor = getMonthAndPeriodFactor(qtConvertTypeEnum, inCoverCalendar, periodMonth, inCverMonth, qtInConvert);
                break;
            // Other methods leave the factor null, which doEvaluate treats as no scaling.
            default:
                break;
        }
        return factor;
    }

    /**
     * 按月或考勤期间获取折算系数
     */
    private BigDecimal getMonthAndPeriodFactor(QTConvertTypeEnum qtConvertTypeEnum, Calendar inCoverCalendar, int periodMonth, int inCverMonth, QTInConvert qtInConvert) {
        // 折算基数
        BigDecimal factor = null;
        // 整月/整期折算
        if (QTConvertTypeEnum.ALL_PERIOD == qtConvertTypeEnum) {
            // Example: 12 months with 3 lost gives (12 − 3) / 12 = 0.75. On the period path,
            // periodMonth is the size of a non-empty list.
            factor = BigDecimal.valueOf(periodMonth - inCverMonth).divide(BigDecimal.valueOf(periodMonth), SACLE, RoundingMode.HALF_UP);
        }
        // 入职当月按分录比例折算
        else {
            // The joining month counts only by the matching entry's share. Example: 12 months, 3
            // lost, join on the 15th, entry from 1 to 15 at 50: share 0.5, factor (12 − 4 + 0.5) /
            // 12 = 0.708333. Without a matching entry the joining month adds zero, and with no
            // entries the factor is null.
            List<QTInConvertEntry> qtInConvertEntries = qtInConvert.getInConvertEntries();
            BigDecimal losePerop = BigDecimal.ZERO;
            if (CollectionUtils.isEmpty(qtInConvertEntries)) {
                return factor;
            }
            // 折算分录按天排序
            qtInConvertEntries = qtInConvertEntries.stream().sorted(Comparator.comparing(qt -> Integer.valueOf(qt.getEndDate())
            )).collect(Collectors.toList());
            // 入职月的日
            int incverDay = inCoverCalendar.get(Calendar.DATE);
            // Entry day bounds are numeric strings parsed with Integer.valueOf. The first entry in
            // end-day order whose inclusive range holds the joining day-of-month wins, and a
            // negative proportion counts as zero.
            for (QTInConvertEntry qtInConvertEntry : qtInConvertEntries) {
                if (Integer.valueOf(qtInConvertEntry.getStartDate()).compareTo(Integer.valueOf(incverDay)) <= 0
                        && Integer.valueOf(qtInConvertEntry.getEndDate()).compareTo(Integer.valueOf(incverDay)) >= 0) {
                    // 当月比例
                    losePerop = qtInConvertEntry.getProportion().compareTo(BigDecimal.ZERO) < 0 ? BigDecimal.ZERO :
                            qtInConvertEntry.getProportion().divide(BigDecimal.valueOf(100), SACLE, RoundingMode.HALF_UP);
                    break;
                }
            }
            // 当月比例：因为在计算月度上要向上取一个月比例，所以inCverMonth+1
            factor = BigDecimal.valueOf(periodMonth - (inCverMonth + 1)).
                    add(losePerop).divide(BigDecimal.valueOf(periodMonth), SACLE, RoundingMode.HALF_UP);
        }
        return factor;
    }

    /**
     * Copies a line detail field for field into an in/out quota detail stamped with changeDate;
     * used as a method reference by the extension hook.
     */
    public static QuotaDetail buildQuotaDetail(QTLineDetail qtLineDetail, Date changeDate) {
        QuotaDetailInOut detailStandardGen = new QuotaDetailInOut(qtLineDetail.getBid(),
                qtLineDetail.getAttFileVid(),
                qtLineDetail.getOrgId(),
                qtLineDetail.getQtTypeId(),
                qtLineDetail.getpCycleId(),
                qtLineDetail.getPeriodNum(),
                qtLineDetail.getSource(),
                qtLineDetail.getGenValue(),
                qtLineDetail.getGenStartDate(),
                qtLineDetail.getGenEndDate(),
                qtLineDetail.getUseStartDate(),
                qtLineDetail.getUseEndDate(),
                qtLineDetail.getOwnValue(),
                qtLineDetail.getOwnOdValue(),
                qtLineDetail.getUsableValue(),
                qtLineDetail.getCanBeOdValue(), changeDate
        );
        return detailStandardGen;
    }

    /**
     * Builds the key for the per-rule convert map. Example: file 1001, quota type 5, circle 7,
     * period 3 and no change end give "1001_5_7_3".
     */
    private String getRuleKey(QuotaAttItemInstance attItemInstance) {
        String crossDayStr = "";
        if (attItemInstance.getChangeEnd() != null) {
            // The change-end date is formatted with the pattern as written and appended only when
            // it is present.
            crossDayStr = WTCDateUtils.date2Str(attItemInstance.getChangeEnd(), "yyyy.MM.dd");
        }
        String key = attItemInstance.getAttFileBoId() + "_" + attItemInstance.getQttypeId() + "_" + attItemInstance.getPeriodcircleId() +
                "_" + attItemInstance.getPeriodNum();
        key = StringUtils.isEmpty(crossDayStr) ? key : key + "_" + crossDayStr;
        return key;
    }

}
