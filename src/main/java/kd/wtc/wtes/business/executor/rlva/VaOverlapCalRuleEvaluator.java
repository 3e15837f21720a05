/*
 * Reworks one person's bill time buckets for the current chain date, but only when lactation leave
 * appears among them. It reads the buckets from the shared AttBillTimeBucketData and fetches the
 * calculate rules of the vacation rule matched for that date.
 * VaOverlapCalService.dealOverlapTimeBucket then adjusts the buckets, and the result goes back
 * into the same per-person, per-date map. Both entry points return null, so the evaluator's only
 * effect is this in-place change to the shared data.
 */
package kd.wtc.wtes.business.executor.rlva;

import java.time.LocalDate;
import java.util.List;
import java.util.Map;

import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtes.business.billcal.va.VaOverlapCalService;
import kd.wtc.wtes.business.model.AttBillTimeBucket;
import kd.wtc.wtes.business.model.AttBillTimeBucketData;
import kd.wtc.wtes.business.model.AttFileModel;
import kd.wtc.wtes.business.model.VaAttPackage;
import kd.wtc.wtes.business.model.rlva.VaCalculateRule;
import kd.wtc.wtes.business.model.rlva.VaRulePackage;
import kd.wtc.wtes.business.std.chain.ContextForBill;
import kd.wtc.wtes.business.std.chain.TieContextStd;
import kd.wtc.wtes.business.std.chain.TieDataResultStd;
import kd.wtc.wtes.business.std.chain.TieEvaluatorStd;
import kd.wtc.wtes.business.std.datanode.TieDataNodeStd;
import kd.wtc.wtes.business.util.ContextUtil;

public class VaOverlapCalRuleEvaluator implements TieEvaluatorStd {

    @Override
    public TieDataResultStd doEvaluate(TieContextStd context) {
        // Delegates with a null node list, which the two-argument form never reads; the buckets
        // come from context data instead.
        return doEvaluate(context, null);
    }

    @Override
    public TieDataResultStd doEvaluate(TieContextStd tieContextStd, List<TieDataNodeStd> list) {
        ContextForBill context = new ContextForBill(tieContextStd);
        AttBillTimeBucketData attBillTimeBucketData = ContextUtil.getAttBillTimeBucketData(context);
        // Without bucket data in the context there is nothing to adjust or write back.
        if (attBillTimeBucketData == null) {
            return null;
        }
        // 哺乳时间转换的取时间对
        List<AttBillTimeBucket> billTimeBuckets =
                attBillTimeBucketData.getBillTimeBuckets(context.getAttPersonId(), context.getChainDate());
        //过滤存在哺乳假的时候才处理
        boolean containsLactationType = VaOverlapCalService.containsLactationType(billTimeBuckets);
        // Any set of buckets without a lactation type is left untouched, and the rule lookup is
        // skipped.
        if (!containsLactationType) {
            return null;
        }

        List<VaCalculateRule> vaCalculateRules = getVaCalculateRules(context);

        List<AttBillTimeBucket> dealBillTimeBuckets =
                VaOverlapCalService.dealOverlapTimeBucket(billTimeBuckets, vaCalculateRules,context);

        //处理后的时间对处理
        syncToData(attBillTimeBucketData, context, dealBillTimeBuckets);
        // A null result here carries no exclusion or success data; the write-back in syncToData is
        // the whole outcome.
        return null;
    }

    private void syncToData (AttBillTimeBucketData data, TieContextStd context, List<AttBillTimeBucket> dealBillTimeBuckets) {
        long employeeId = context.getAttPersonId();
        LocalDate date = context.getChainDate();
        Map<Long, Map<LocalDate, List<AttBillTimeBucket>>> employeeId2DailyBtb = data.getEmployeeId2DailyBtb();
        Map<LocalDate, List<AttBillTimeBucket>> date2Btbs = employeeId2DailyBtb.get(employeeId);
        // Only an existing per-person map is updated. If the person has no entry, the processed
        // buckets are dropped rather than a new map being created, and any earlier list for this
        // date is replaced as a whole.
        if (date2Btbs != null) {
            date2Btbs.put(date, dealBillTimeBuckets);
        }
    }

    private List<VaCalculateRule> getVaCalculateRules(TieContextStd context) {
        LocalDate chainDate = context.getChainDate();
        AttFileModel attFileModel = ContextUtil.getCurrentAttFile(context);
        // 匹配到的考勤假期方案
        VaAttPackage attVaPackage = attFileModel.getAttVaPackage(chainDate);
        // A missing vacation plan yields an empty list rather than null, so overlap processing
        // still runs, just with no calculate rules.
        if (attVaPackage == null) {
            return WTCCollections.modifiableEmptyList();
        }
        // 匹配到的假期规则
        VaRulePackage vaRule = VaCalHelper.getVaRule(attVaPackage, context);
        // Same empty-list fallback when no vacation rule matches the plan for this context.
        if (vaRule == null) {
            return WTCCollections.modifiableEmptyList();
        }

        return vaRule.getVaCalculateRules();
    }

}
