/*
 * Builds the time pairs for one attendance person on the chain date, assigns each pair to a date,
 * and maps it to attendance items. The overlap rule evaluator runs first, then the raw pairs are
 * built from the context. The pairs then go through the date-assignment step in
 * TimeAffiliationUtils and the item mapping in AttendItemUtils, and the final list is returned as
 * the success result. If the person has no time assignment rule version on the chain date, the run
 * stops with a warning exclusion instead. Each stage is timed separately and logged at debug
 * level.
 */
package kd.wtc.wtes.business.executor.timeaffiliation;

import com.alibaba.fastjson.JSON;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.wtc.wtbs.business.task.trace.Span;
import kd.wtc.wtbs.business.task.trace.TaskTracer;
import kd.wtc.wtbs.business.timeseq.TimeSeqBo;
import kd.wtc.wtbs.wtes.common.calreport.CalcReportConstantsEnum;
import kd.wtc.wtes.business.core.TieMsgLevel;
import kd.wtc.wtes.business.executor.rlra.util.AttendItemUtils;
import kd.wtc.wtes.business.executor.rlra.util.RawTimeUtils;
import kd.wtc.wtes.business.executor.rlva.VaOverlapCalRuleEvaluator;
import kd.wtc.wtes.business.executor.timeaffiliation.model.TimeAscriptionRule;
import kd.wtc.wtes.business.executor.timeaffiliation.util.TimeAffiliationUtils;
import kd.wtc.wtes.business.model.AttPeriodTable;
import kd.wtc.wtes.business.std.TieMessageStd;
import kd.wtc.wtes.business.std.chain.TieContextStd;
import kd.wtc.wtes.business.std.chain.TieDataResultStd;
import kd.wtc.wtes.business.std.chain.TieEvaluatorStd;
import kd.wtc.wtes.business.std.datanode.TieDataNodeStd;
import kd.wtc.wtes.business.std.datanode.TimeBucket;
import kd.wtc.wtes.business.util.ContextUtil;

/**
 * 对拆分后的时间对进行日期归属计算和项目映射计算
 */
public class TimeAffiliationMergeEvaluator implements TieEvaluatorStd {
    private static final Log LOG = LogFactory.getLog(TimeAffiliationMergeEvaluator.class);

    @Override
    public TieDataResultStd doEvaluate(TieContextStd context) {
        // Passing null is harmless because the two-argument version never reads dataNodes. Both
        // entry points therefore give the same result.
        return doEvaluate(context, null);
    }

    @Override
    public TieDataResultStd doEvaluate(TieContextStd context, List<TieDataNodeStd> dataNodes) {
        // 交叉规则
        VaOverlapCalRuleEvaluator vaOverlapCalRuleEvaluator = new VaOverlapCalRuleEvaluator();
        // The overlap rule evaluation runs before the raw time pairs are built, and its return
        // value is not kept.
        vaOverlapCalRuleEvaluator.doEvaluate(context);

        // 日期
        LocalDate chainDate = context.getChainDate();
        // 考勤人员
        long attPersonId = context.getAttPersonId();

        // This single timer is reset at the start of each stage, so every debug line reports the
        // time for its own stage only, not the running total.
        long startime = System.currentTimeMillis();
        if (LOG.isDebugEnabled()) {
            LOG.debug(ResManager.loadKDString("来自于{},核算日期{}的开始日期归属环节，开始点{}。", "TimeAffiliationMergeEvaluator_3", "wtc-wtes-business"), context.getVersion(), chainDate, startime);
        }

        List<TimeBucket> timeBucketList = RawTimeUtils.rawTimeCal(context);
        try (Span initSpan = TaskTracer.newSpan("TimeAffiliationEvaluator")) {
            // A copy is needed because the lambda may capture only an effectively final variable.
            // timeBucketList is reassigned by the later stages, so it cannot be captured directly.
            List<TimeBucket> timeBuckets = new ArrayList<>(timeBucketList);
            // 打印日志
            initSpan.debug(CalcReportConstantsEnum.INIT_RESULT.loadKDString(), () -> JSON.toJSONString(timeBuckets));
        }
        if (LOG.isDebugEnabled()) {
            LOG.debug(ResManager.loadKDString("来自于{},核算日期{}的时间对拆分后有{},耗时：{}。", "TimeAffiliationMergeEvaluator_4", "wtc-wtes-business"), context.getVersion(), chainDate, timeBucketList, System.currentTimeMillis() - startime);
        }

        startime = System.currentTimeMillis();
        AttPeriodTable attPeriodTable = ContextUtil.getAttPeriodTable(context);
        // The version is chosen by chain date from the person's rule sequence. A null here ends
        // the run before either the date-assignment or the item-mapping stage.
        TimeSeqBo<TimeAscriptionRule> timeAscriptionRuleBo = attPeriodTable.getAscriptionBoByAttPersonIdAndDate(attPersonId, chainDate);
        TimeAscriptionRule ascriptionRule = timeAscriptionRuleBo.getVersionByDate(chainDate);
        if (ascriptionRule == null) {
            return TieDataResultStd.exclusion(new TieMessageStd(TieMsgLevel.WARNING, String.format("There is no TimeAscriptionRule exists for attPersonId=%s, chainDate=%s", attPersonId, chainDate)));
        }

        // 时间归属计算
        timeBucketList = TimeAffiliationUtils.timeAffiliationCal(context, timeBucketList, timeAscriptionRuleBo);
        if (LOG.isDebugEnabled()) {
            LOG.debug(ResManager.loadKDString("来自于{},核算日期{}的日期归属处理后有{}个,耗时：{}。", "TimeAffiliationMergeEvaluator_5", "wtc-wtes-business"),
                    context.getVersion(), chainDate, timeBucketList.size(), System.currentTimeMillis() - startime);
        }

        startime = System.currentTimeMillis();
        // 计算项目映射
        timeBucketList = AttendItemUtils.attendItemCal(context, timeBucketList);
        if (LOG.isDebugEnabled()) {
            LOG.debug(ResManager.loadKDString("来自于{},核算日期{}的项目映射处理后有{}个,耗时：{}。", "TimeAffiliationMergeEvaluator_6", "wtc-wtes-business"),
                    context.getVersion(), chainDate, timeBucketList.size(), System.currentTimeMillis() - startime);
        }
        // The returned list is the output of item mapping, which ran on the date-assigned pairs.
        return TieDataResultStd.success(timeBucketList);
    }
}
