/*
 * Turns one person's punch-card records on the chain date into attendance item values according to
 * a count limit configuration. doEvaluate loads the records grouped by date and the limit package,
 * then runs initAttItemValue once for limit type "A" (one limit over all cards) or once per reason
 * detail otherwise. Each run takes today's records, has getApplyCount split them into normal and
 * above-limit counts using earlier records inside the configured time scope, and appends the
 * resulting values. The fields carry per-call state that doEvaluate must set before the helpers
 * read it.
 */
package kd.wtc.wtes.business.executor.rlad;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.wtc.wtbs.common.util.Tuple;
import kd.wtc.wtes.business.core.TieMsgLevel;
import kd.wtc.wtes.business.model.AttItemInstance;
import kd.wtc.wtes.business.model.AttItemSpec;
import kd.wtc.wtes.business.model.AttItemSpecData;
import kd.wtc.wtes.business.model.AttPeriodTable;
import kd.wtc.wtes.business.model.EvaluationRuleModel;
import kd.wtc.wtes.business.model.rlad.AdCalcData;
import kd.wtc.wtes.business.model.rlad.AdConfigDetailPackage;
import kd.wtc.wtes.business.model.rlad.AdConfigPackage;
import kd.wtc.wtes.business.model.util.AdEntityUtils;
import kd.wtc.wtes.business.std.TieMessageStd;
import kd.wtc.wtes.business.std.chain.TieContextStd;
import kd.wtc.wtes.business.std.chain.TieDataResultStd;
import kd.wtc.wtes.business.std.chain.TieEvaluatorStd;
import kd.wtc.wtes.business.std.datanode.AttItemValue;
import kd.wtc.wtes.business.std.datanode.TieDataNodeStd;
import kd.wtc.wtes.business.util.ContextUtil;
import kd.wtc.wtes.common.util.CollectionUtils;

/**
 * 按次数限制配置计算刷卡次数及超限次数
 */
public class AdCountCalcEvaluator implements TieEvaluatorStd {

    private static final Log LOG = LogFactory.getLog(AdCountCalcEvaluator.class);
    private AttItemSpecData attItemSpecData;
    private LocalDate chainDate;
    /**
     * Card records keyed by date, loaded once per evaluation and read both for today's records and
     * for the history window.
     */
    private Map<LocalDate, List<AdCalcData>> punchCardDataMap;
    private TieContextStd context;
    /**
     * The detail being evaluated; the per-reason loop reassigns it, so initAttItemValue and
     * getApplyCount read whichever detail the loop set last.
     */
    private AdConfigDetailPackage adConfigDetailPackage;
    private AttPeriodTable attPeriodTable;
    private AdConfigPackage adConfigPackage;
    /**
     * Collects values across all details of one evaluation; recreated at the start of each limit
     * pass.
     */
    private List<AttItemValue> attItemValues;

    @Override
    public TieDataResultStd doEvaluate(TieContextStd ctx) {
        // Delegates with every data node from the context.
        return doEvaluate(ctx, ctx.getAllDataNodes());
    }

    @Override
    public TieDataResultStd doEvaluate(TieContextStd contextStd, List<TieDataNodeStd> dataNodes) {

        this.context = contextStd;
        this.chainDate = contextStd.getChainDate();
        long employeeId = contextStd.getAttPersonId();

        // 获取人员按日期分组的刷卡数据
        punchCardDataMap = AdEntityUtils.getCardDataOfPerson(context, employeeId);
        // With no card data at all, the evaluator excludes itself with an INFO message instead of
        // emitting zero-valued items.
        if (CollectionUtils.isEmpty(punchCardDataMap)) {
            if (LOG.isDebugEnabled()) {
                LOG.debug("AdCountCalcEvaluator,employeeId:{},no card data", employeeId);
            }
            return TieDataResultStd.exclusion(new TieMessageStd(TieMsgLevel.INFO, "no card data"));
        }
        // 获取次数限制配置
        adConfigPackage = AdEntityUtils.getAdConfigPackage(context);
        if (adConfigPackage == null) {
            if (LOG.isDebugEnabled()) {
                LOG.debug("AdCountCalcEvaluator,employeeId:{},no ad rule or count limit config", employeeId);
            }
            return TieDataResultStd.exclusion(new TieMessageStd(TieMsgLevel.INFO,
                    "no ad rule or count limit config"));
        }
        attItemSpecData = ContextUtil.getAttItemSpecData(context);
        String limitType = adConfigPackage.getLimitType();
        attPeriodTable = (AttPeriodTable) context.getInitParam("ATT_PERIOD");
        // Any limit type other than "A", including null, selects per-reason limits.
        boolean isLimitByCard = "A".equals(limitType);
        attItemValues = new LinkedList<>();
        if (isLimitByCard) {
            // 按刷卡总次数校验
            adConfigDetailPackage = adConfigPackage.getAdConfigByCardPackage();
            initAttItemValue(true);
        } else {
            // 按原因分别校验
            List<AdConfigDetailPackage> adConfigByReasonPackageList = adConfigPackage.getAdConfigByReasonPackageList();
            for (AdConfigDetailPackage detailPackage : adConfigByReasonPackageList) {
                adConfigDetailPackage = detailPackage;
                initAttItemValue(false);
            }
        }
        // Stays empty when no detail has target items, no item spec exists for the date, or every
        // count is zero.
        if (CollectionUtils.isEmpty(attItemValues)) {
            return TieDataResultStd.exclusion(new TieMessageStd(TieMsgLevel.INFO, "count limit set no config attitem or not exists card."));
        } else {
            return TieDataResultStd.success(attItemValues);
        }
    }

    private void initAttItemValue(boolean isLimitByCard) {
        // With both target item ids at 0 there is nothing to write, so the detail is skipped
        // before any counting.
        if (adConfigDetailPackage.getAttItemId() == 0 && adConfigDetailPackage.getAboveAttItemId() == 0) {
            return;
        }
        boolean allowAbove = adConfigDetailPackage.isAllowAbove();
        // Only today's records are valued here; earlier records only raise the history total in
        // getApplyCount.
        List<AdCalcData> adCalcDataList = punchCardDataMap.get(chainDate);

        // In per-reason mode only today's records whose apply reason equals the detail's reason id
        // are counted.
        if (CollectionUtils.isNotEmpty(adCalcDataList) && !isLimitByCard) {
            long reasonId = adConfigDetailPackage.getReasonId();
            adCalcDataList = adCalcDataList.stream().filter(item -> item.getApplyReasonId() == reasonId).
                    collect(Collectors.toList());
        }
        int applyCount;

        int aboveApplyCount;

        if (CollectionUtils.isEmpty(adCalcDataList)) {
            applyCount = 0;
            aboveApplyCount = 0;
        } else {
            Tuple<Integer, Integer> applyCountTuple = getApplyCount(adCalcDataList, isLimitByCard);
            applyCount = applyCountTuple.getKey();
            aboveApplyCount = applyCountTuple.getValue();
        }
        // A zero count writes nothing; if no spec exists for the item id on the chain date, the
        // value is dropped as well.
        if (applyCount > 0) {
            AttItemSpec attItemSpec = attItemSpecData.getByBidAndDate(adConfigDetailPackage.getAttItemId(), chainDate);
            if (attItemSpec != null) {
                AttItemInstance attItemInstance = new AttItemInstance(attItemSpec, BigDecimal.valueOf(applyCount));
                attItemValues.add(buildAttItemValue(attItemInstance));
            }
        }
        if (allowAbove && aboveApplyCount > 0) {
            AttItemSpec aboveAttItemSpec = attItemSpecData.getByBidAndDate(adConfigDetailPackage.getAboveAttItemId(),
                    chainDate);
            if (aboveAttItemSpec != null) {
                AttItemInstance aboveAttItemInstance = new AttItemInstance(aboveAttItemSpec,
                        BigDecimal.valueOf(aboveApplyCount));
                attItemValues.add(buildAttItemValue(aboveAttItemInstance));
            }
        }
    }

    /**
     * 计算本次的正常次数与超限次数
     */
    private Tuple<Integer, Integer> getApplyCount(List<AdCalcData> adCalcDataList, boolean isLimitByCard) {

        boolean allowAbove = adConfigDetailPackage.isAllowAbove();
        String timeScope = adConfigDetailPackage.getTimeScope();
        // Only the range's begin date is used; the window then runs up to, but not including, the
        // chain date.
        Tuple<LocalDate, LocalDate> timeScopeRange = AdEntityUtils.getTimeScopeRange(timeScope,
                context.getAttPersonId(), context.getChainDate(), attPeriodTable);
        int count = adConfigDetailPackage.getCount();
        int hisApplyCount = 0;

        LocalDate beginDate = timeScopeRange.getKey();
        // Card mode sums every record per date; the upper bound excludes the chain date so today's
        // records are not counted twice.
        if (isLimitByCard) {
            // 获取时间范围内当前日期之前的刷卡次数
            hisApplyCount = punchCardDataMap.entrySet().stream()
                    .filter(item -> item.getKey().compareTo(beginDate) >= 0 && item.getKey().compareTo(chainDate) < 0)
                    .mapToInt(item -> item.getValue().size()).sum();

        } else {
            long reasonId = adConfigDetailPackage.getReasonId();
            for (Map.Entry<LocalDate, List<AdCalcData>> entry : punchCardDataMap.entrySet()) {
                if (entry.getKey().compareTo(beginDate) >= 0 && entry.getKey().compareTo(chainDate) < 0) {
                    // stream count() gives a long, and the compound assignment narrows it into the
                    // int total.
                    hisApplyCount += entry.getValue().stream().filter(item -> item.getApplyReasonId() == reasonId).
                            count();
                }
            }
        }
        int size = adCalcDataList.size();
        int applyCount;
        int aboveApplyCount;
        // 允许超限时，超出限制次数的部分计为超限次数
        if (allowAbove) {
            // 历史次数已达上限，本次全部计为超限
            if (hisApplyCount >= count) {
                applyCount = 0;
                aboveApplyCount = size;
            } else {
                // Example: limit 5, history 3, 4 records today gives min(2, 4) = 2 normal and 2
                // above; with history 6 the branch above makes all 4 above-limit.
                applyCount = Math.min((count - hisApplyCount), size);
                aboveApplyCount = size - applyCount;
            }
        } else {
            // 不允许超限时，全部计为正常次数
            applyCount = size;
            aboveApplyCount = 0;
        }

        // Key holds the normal count and value the above-limit count, which initAttItemValue
        // unpacks in that order.
        return new Tuple(applyCount, aboveApplyCount);
    }

    /**
     * Each value points to the limit package id under rule type "wtp_countset", has no parent data
     * nodes, and records the package as its matched rule.
     */
    private AttItemValue buildAttItemValue(AttItemInstance attItemInstance) {
        return AttItemValue.builder().attItemInstance(attItemInstance)
                .evaluationRule(EvaluationRuleModel.of(adConfigPackage.getId(), "wtp_countset"
                ))
                .parentDataNodes(Collections.emptyList()).matchedRule(adConfigPackage).build();
    }

}
