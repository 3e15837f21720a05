/*
 * Works out which time pairs belong to the chain date, using the time assignment rule in force and
 * the person's shift table and holidays. On the first date handled in a line, or on a begin date,
 * the pairs are first pre-processed with the strategies of the two previous days. Those strategies
 * fall back to a "shift start day" rule for both holiday and non-holiday days when a day has no
 * rule. Each pair kept for the chain date is then rebuilt with that date's roster date type and
 * date attribute, and tagged with the assignment rule as its evaluation rule.
 */
package kd.wtc.wtes.business.executor.timeaffiliation.util;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.wtc.wtbs.business.timeseq.TimeSeqBo;
import kd.wtc.wtbs.common.enums.DateAttribute;
import kd.wtc.wtbs.common.model.common.DateType;
import kd.wtc.wtes.business.core.VScope;
import kd.wtc.wtes.business.executor.rlra.util.RawTimeUtils;
import kd.wtc.wtes.business.executor.timeaffiliation.model.Holiday;
import kd.wtc.wtes.business.executor.timeaffiliation.model.TimeAscriptionRule;
import kd.wtc.wtes.business.executor.timeaffiliation.stragegy.AscriptionActuator;
import kd.wtc.wtes.business.executor.timeaffiliation.stragegy.AscriptionStrategy;
import kd.wtc.wtes.business.executor.timeaffiliation.stragegy.AscriptionStrategyGenerator;
import kd.wtc.wtes.business.model.EvaluationRuleModel;
import kd.wtc.wtes.business.model.Roster;
import kd.wtc.wtes.business.model.ShiftTableSingle;
import kd.wtc.wtes.business.std.chain.TieContextStd;
import kd.wtc.wtes.business.std.datanode.TimeBucket;
import kd.wtc.wtes.business.util.ContextUtil;

/**
 * Description: 时间归属工具类<br>
 */
public class TimeAffiliationUtils {
    private static final Log LOG = LogFactory.getLog(TimeAffiliationUtils.class);
    /**
     * The value stored under this key does not matter. Only its presence in LINE scope is checked,
     * and it marks that pre-processing has already run for this line.
     */
    private static final String BEGIN_ASCRIPTION = "BEGIN_ASCRIPTION";

    /**
     * 时间归属计算
     * @param context 上下文
     * @param ascOrderedTimeBucketList 时间对列表
     * @param timeAscriptionRuleBo 归属规则
     * @return 归属结果
     */
    public static List<TimeBucket> timeAffiliationCal(TieContextStd context, List<TimeBucket> ascOrderedTimeBucketList, TimeSeqBo<TimeAscriptionRule> timeAscriptionRuleBo) {
        LocalDate chainDate = context.getChainDate();
        ShiftTableSingle shiftTableSingle = ContextUtil.getCurrentShiftTable(context);
        TimeAscriptionRule ascriptionRule = ContextUtil.getTimeAscriptionRuleByDate(context, chainDate);
        // 获取该人当前日期的休假日历列表
        Map<Long, Holiday> holidayMap = ContextUtil.getHolidayMap(context);

        // 首次进入本环节或为起始日时，先按前两天的归属规则进行预处理
        boolean beginDate = RawTimeUtils.isBeginDate(context);
        // Pre-processing runs when the marker is missing or the date is a begin date. For a line
        // covering three dates where none is a begin date, only the first date runs it, because
        // the marker set below makes the second and third dates skip it.
        if (!context.containsVariable(BEGIN_ASCRIPTION, VScope.LINE) ||
                beginDate) {
            preProcess(context, shiftTableSingle, holidayMap, ascOrderedTimeBucketList);
            context.setVariable(BEGIN_ASCRIPTION, BEGIN_ASCRIPTION, VScope.LINE);
        }

        // 时间对归属计算
        AscriptionStrategy ascriptionStrategy = AscriptionStrategyGenerator.generateAscriptionStrategy(ascriptionRule, shiftTableSingle, holidayMap);
        // The strategy built from the chain date's rule picks the pairs that belong to chainDate
        // out of the ordered list, which may already have been changed by pre-processing.
        List<TimeBucket> ascriptionTimeBuckets = AscriptionActuator.getTimeBucketsByDate(chainDate,
                ascOrderedTimeBucketList, ascriptionStrategy, context, shiftTableSingle);
        if (LOG.isDebugEnabled()) {
            LOG.debug(ResManager.loadKDString("来自于{},核算日期{}的策略方法获取归属当日时间对处理后有{}个：{}。", "TimeAffiliationUtils_1", "wtc-wtes-business"), context.getVersion(), chainDate, ascriptionTimeBuckets.size(),  ascriptionTimeBuckets);
        }

        // 归属结果
        Roster roster = shiftTableSingle.getRoster(chainDate);
        // The result has one rebuilt pair per selected pair. The roster is taken for chainDate, so
        // all of them get the same date type and date attribute.
        List<TimeBucket> timeBuckets = resetTimeBucketDateByRoster(ascriptionTimeBuckets, roster);

        // 设置组合规则
        for (TimeBucket timeBucket : timeBuckets) {
            // Every pair is tagged with the same rule id and the "wtp_mhsascription" marker, so
            // the pairs record which assignment rule produced them.
            timeBucket.setEvaluationRule(EvaluationRuleModel.of(ascriptionRule.getId(), "wtp_mhsascription"));
        }
        return timeBuckets;
    }

    /**
     * 按前天和昨天的日期归属规则对时间对进行预处理，
     * 无归属规则时默认使用[非假期日期归属=班次开始日，假期日期归属=班次开始日]
     *
     * @param context
     * @param shiftTableSingle
     * @param holidayMap
     */
    private static void preProcess(TieContextStd context, ShiftTableSingle shiftTableSingle, Map<Long, Holiday> holidayMap, List<TimeBucket> ascOrderedTimeBucketList) {
        LocalDate chainDate = context.getChainDate();
        long attPersonId = context.getAttPersonId();

        /*----------------------------------------前天------------------------------------------------*/
        // 前天（可能为null）
        LocalDate prePreDate = chainDate.plusDays(- 2);
        TimeAscriptionRule prePreAscriptionRule = ContextUtil.getTimeAscriptionRuleByDate(context, prePreDate);
        AscriptionStrategy prePreDateAscriptionStrategy;
        // When no rule exists, the fallback strategy is built from the shift table alone and
        // ignores holidayMap. A warning names the person and the date that lacks a rule.
        if (prePreAscriptionRule == null) {
            LOG.warn(ResManager.loadKDString("警告：对于考勤人[ID={}, 日期={}]不存在日期归属规则，计算需要获取首日的前两天日期归属规则。此处将默认使用日期归属规则[非假期日期归属=班次开始日，假期日期归属=班次开始日]进行计算。", "TimeAffiliationUtils_2", "wtc-wtes-business"), attPersonId, prePreDate);
            prePreDateAscriptionStrategy = AscriptionStrategyGenerator.doGenerate4BeginAndBegin(shiftTableSingle);
        } else {
            prePreDateAscriptionStrategy = AscriptionStrategyGenerator.generateAscriptionStrategy(prePreAscriptionRule, shiftTableSingle, holidayMap);
        }
        /*----------------------------------------昨天------------------------------------------------*/
        LocalDate preDate = chainDate.plusDays(-1);
        TimeAscriptionRule preAscriptionRule = ContextUtil.getTimeAscriptionRuleByDate(context, preDate);
        AscriptionStrategy preDateAscriptionStrategy;
        if (preAscriptionRule == null) {
            LOG.warn(ResManager.loadKDString("警告：对于考勤人[ID={}, 日期={}]不存在日期归属规则，计算需要获取首日的前两天日期归属规则。此处将默认使用日期归属规则[非假期日期归属=班次开始日，假期日期归属=班次开始日]进行计算。", "TimeAffiliationUtils_2", "wtc-wtes-business"), attPersonId, preDate);
            preDateAscriptionStrategy = AscriptionStrategyGenerator.doGenerate4BeginAndBegin(shiftTableSingle);
        } else {
            preDateAscriptionStrategy = AscriptionStrategyGenerator.generateAscriptionStrategy(preAscriptionRule, shiftTableSingle, holidayMap);
        }
        // 按昨天、前天的归属策略进行预处理
        AscriptionActuator.preProcessAscription(chainDate, ascOrderedTimeBucketList, preDateAscriptionStrategy, prePreDateAscriptionStrategy, context, shiftTableSingle);
    }

    /**
     * 按排班的日期类型和日期属性重新构建归属后的时间对
     * @param timeBucketList
     * @param roster
     * @return
     */
    public static List<TimeBucket> resetTimeBucketDateByRoster(List<TimeBucket> timeBucketList, Roster roster) {
        // Order and count follow the input exactly, and an empty input gives an empty list. The
        // roster must not be null, because its getters are called immediately.
        List<TimeBucket> result = new ArrayList<>(timeBucketList.size());
        DateType dateType = roster.getDateType();
        DateAttribute dateAttribute = roster.getDateAttribute();

        timeBucketList.forEach(timeBucket ->
                result.add(generateTimeBucketPropertiesDefault(timeBucket, dateType, dateAttribute)));
        return result;
    }

    /**
     * 构建TimeBucket,所有明细数据都设置dateAttribute、dateType
     * @param timeBucket
     * @param dateType
     * @param dateAttribute
     * @return
     */
    private static TimeBucket generateTimeBucketPropertiesDefault(TimeBucket timeBucket, DateType dateType, DateAttribute dateAttribute) {

        // The builder starts from a clone, but the parent data nodes are copied from the original
        // bucket explicitly. After that, only dateType and dateAttribute are overwritten.
        TimeBucket.Builder builder = (TimeBucket.Builder) timeBucket.clone().toBuilder()
                .parentDataNodes(timeBucket.parentDataNodes());
        return (TimeBucket) builder.dateType(dateType).dateAttribute(dateAttribute).build();
    }
}
