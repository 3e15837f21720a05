/*
 * Resolves overlaps between attendance bill time buckets when at least one bucket in a pair is
 * lactation leave. The buckets are sorted, compared pairwise, and the losing bucket of each
 * overlapping pair is cut around the winner or dropped. Overlap rules come from each vacation
 * type's calculation rule, are taken at the context's chain date, and are keyed by vacation type
 * id. The lactation type's rule row for the other type decides the winner, and lactation wins when
 * no row matches. Clipped buckets are nulled in place and their remaining pieces appended, so
 * nulls are stripped before returning.
 */
package kd.wtc.wtes.business.billcal.va;

import com.alibaba.fastjson.JSON;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.wtc.wtbs.business.timeseq.TimeSeqBo;
import kd.wtc.wtbs.common.enums.bill.va.SpecialVaTypeEnum;
import kd.wtc.wtbs.common.util.Tuple;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCLocalDateTimeUtils;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtes.business.model.AttBillTimeBucket;
import kd.wtc.wtes.business.model.rlva.OverlapCalRule;
import kd.wtc.wtes.business.model.rlva.VaBaseSetPackage;
import kd.wtc.wtes.business.model.rlva.VaCalculateRule;
import kd.wtc.wtes.business.std.chain.TieContextStd;

public class VaOverlapCalService {

    private static final Log LOG = LogFactory.getLog(VaOverlapCalService.class);

    /**
     * Overlap calculation rule value that makes the lactation bucket win; any other configured
     * value makes the ordinary leave bucket win.
     */
    private static final String OVERLAP_RULE_KEEP_LACTATION = "0";

    /**
     * 处理重叠时间段
     */
    public static List<AttBillTimeBucket> dealOverlapTimeBucket(List<AttBillTimeBucket> timeBuckets,
                                                                List<VaCalculateRule> vaCalculateRuleList,
                                                                TieContextStd context) {

        // Empty input is returned as is, without building any rule map.
        if (WTCCollections.isEmpty(timeBuckets)) {
            return timeBuckets;
        }

        Map<Long, List<OverlapCalRule>> overlapCalRuleMap = getOverlapCalRuleMap(vaCalculateRuleList, context);

        List<AttBillTimeBucket> result = WTCCollections.modifiableListWithCap(timeBuckets.size());

        // Sorts the caller's list in place by roster date, with buckets lacking a roster date
        // placed last; within one date, time-less buckets go after timed ones, and timed ones are
        // ordered by start time.
        timeBuckets.sort((o1, o2) -> {
            LocalDate d1 = o1.getRosterDate();
            LocalDate d2 = o2.getRosterDate();
            if (d1 != null && d2 != null) {
                if (d1.equals(d2)) {
                    if (o1.isNonTime()) {
                        return o2.isNonTime() ? 0 : 1;
                    }
                    if (o2.isNonTime()) {
                        return -1;
                    }
                    return o1.getStartTime().compareTo(o2.getStartTime());
                } else {
                    return d1.compareTo(d2);
                }
            }
            return d1 == null ? (d2 == null ? 0 : 1) : -1;
        });

        // The sorted list itself is mutated here: clipped buckets become null and their pieces are
        // appended at its end.
        List<AttBillTimeBucket> attBillTimeBucketsList =
                dealAttBillTimeBucket(timeBuckets, overlapCalRuleMap);

        // Drops the null slots left by clipping; surviving buckets keep their sorted order,
        // followed by the appended pieces.
        for (AttBillTimeBucket attBillTimeBucket : attBillTimeBucketsList) {
            if (attBillTimeBucket != null) {
                result.add(attBillTimeBucket);
            }
        }

        return result;
    }

    private static List<AttBillTimeBucket> dealAttBillTimeBucket(
            List<AttBillTimeBucket> personTimeBuckets,
            Map<Long, List<OverlapCalRule>> overlapCalRuleMap) {

        // size() is reread on each pass, so pieces appended during the loop are compared as well,
        // both as later partners and as outer buckets of their own.
        for (int prefix = 0; prefix < personTimeBuckets.size(); prefix++) {

            for (int postfix = prefix + 1; postfix < personTimeBuckets.size(); postfix++) {

                AttBillTimeBucket preTimeBucket = personTimeBuckets.get(prefix);
                // The outer bucket was clipped away in an earlier inner step, so no more pairs are
                // formed with it.
                if (preTimeBucket == null) {
                    break;
                }
                AttBillTimeBucket postTimeBucket = personTimeBuckets.get(postfix);
                if (postTimeBucket != null) {
                    Tuple<List<AttBillTimeBucket>, Boolean> tuple =
                            doDealAttBillTimeBucket(preTimeBucket, postTimeBucket, overlapCalRuleMap);
                    if (tuple != null) {
                        List<AttBillTimeBucket> timeBuckets = tuple.getKey();
                        // true 标志需要处理前面的 , 否则处理后面的
                        if (Boolean.TRUE.equals(tuple.getValue())) {
                            // Only the clipped side is removed; the kept bucket stays in its slot
                            // and can still be clipped by later pairs.
                            personTimeBuckets.set(prefix, null);
                        } else {
                            personTimeBuckets.set(postfix, null);
                        }
                        personTimeBuckets.addAll(timeBuckets);
                    }
                }

            }
        }
        return personTimeBuckets;
    }

    /**
     * tuple key 拆出来的时间对  tuple value 为true 表示处理前面的, false 表示处理后面的
     */
    private static Tuple<List<AttBillTimeBucket>, Boolean> doDealAttBillTimeBucket(
            AttBillTimeBucket preTimeBucket,
            AttBillTimeBucket postTimeBucket,
            Map<Long, List<OverlapCalRule>> overlapCalRuleMap) {

        // A bucket counts as lactation only if it has an entry row whose specialvatype equals the
        // lactation enum value; if both are lactation, the earlier bucket takes the lactation role
        // below.
        boolean preIsLactation = preTimeBucket.getEntryRowDy() != null
                && WTCStringUtils.equals(preTimeBucket.getEntryRowDy().getString("specialvatype"), SpecialVaTypeEnum.LACTATION_TYPE.vaType);
        boolean postIsLactation = postTimeBucket.getEntryRowDy() != null
                && SpecialVaTypeEnum.LACTATION_TYPE.vaType.equals(postTimeBucket
                .getEntryRowDy().getString("specialvatype"));

        // Pairs of two ordinary leaves are never touched here, whatever their overlap.
        if (!preIsLactation && !postIsLactation) {
            return null;
        }

        boolean hasIntersection = hasIntersection(preTimeBucket, postTimeBucket);
        if (!hasIntersection) {
            return null;
        }

        // 至少有一个是哺乳假
        // 取出重叠计算规则，假设有一个普通假期 和 一个哺乳假， 重叠时间要 保留哺乳假还是普通假期
        AttBillTimeBucket lactationBucket = preIsLactation ? preTimeBucket : postTimeBucket;
        AttBillTimeBucket nonLactationBucket = preIsLactation ? postTimeBucket : preTimeBucket;
        boolean keepLactation =
                shouldKeepLactation(lactationBucket, nonLactationBucket, overlapCalRuleMap);
        // The loser is the bucket that gets cut; clipPre tells the caller which list slot to null.
        AttBillTimeBucket clippedBucket = keepLactation ? nonLactationBucket : lactationBucket;
        AttBillTimeBucket keptBucket = keepLactation ? lactationBucket : nonLactationBucket;
        boolean clipPre = clippedBucket == preTimeBucket;

        List<AttBillTimeBucket> timeBuckets = WTCCollections.modifiableEmptyList();
        // 如果有无时段的时间对，被裁剪的时间段直接删除
        if (!(clippedBucket.isNonTime() || keptBucket.isNonTime())) {
            LocalDateTime end = WTCLocalDateTimeUtils.getMin(clippedBucket.getEndTime(),
                    keptBucket.getStartTime());
            if (end.isAfter(clippedBucket.getStartTime())) {
                timeBuckets.add(clippedBucket.buildWith().endTime(end).build());
            }
            LocalDateTime start = WTCLocalDateTimeUtils.getMax(clippedBucket.getStartTime(),
                    keptBucket.getEndTime());
            if (start.isBefore(clippedBucket.getEndTime())) {
                timeBuckets.add(clippedBucket.buildWith().startTime(start).build());
            }
        }
        // An empty piece list, as for any time-less pair, means the clipped bucket is simply
        // deleted.
        return new Tuple<>(timeBuckets, clipPre);
    }

    private static boolean shouldKeepLactation(AttBillTimeBucket lactationBucket,
                                               AttBillTimeBucket nonLactationBucket,
                                               Map<Long, List<OverlapCalRule>> overlapCalRuleMap) {

        // 取出哺乳假假种配置的"重叠规则"，找到与普通假期假种对应的行，按其"重叠计算规则"判断是否保留哺乳假时间段
        // 如果没有配置"重叠规则"，或者没有找到对应的行，则保留哺乳假时间段

        long lactationVaTypeId = lactationBucket.getEntryRowDy().getLong("entryvacationtype.id");
        long nonLactationVaTypeId =
                nonLactationBucket.getEntryRowDy().getLong("entryvacationtype.id");
        // Rules are looked up under the lactation bucket's vacation type, not the ordinary one.
        List<OverlapCalRule> rules = overlapCalRuleMap.get(lactationVaTypeId);

        if (WTCCollections.isNotEmpty(rules)) {
            for (OverlapCalRule rule : rules) {
                if (rule.getVaTypeId() == nonLactationVaTypeId) {
                    // The first rule row for the ordinary leave type decides; later rows for the
                    // same type are ignored.
                    return WTCStringUtils.equals(OVERLAP_RULE_KEEP_LACTATION, rule.getOverlapCalcRule());
                }
            }
        }

        // No rules for the lactation type, or no row for the ordinary type, means lactation is
        // kept.
        return true;
    }


    private static boolean hasIntersection(AttBillTimeBucket left, AttBillTimeBucket right) {
        if (left == null || right == null) {
            return false;
        }

        // When either bucket has no time span, overlap means only that both share the same roster
        // date.
        if (left.isNonTime() || right.isNonTime()) {
            LocalDate lftRoster = left.getRosterDate();
            LocalDate rightRoster = right.getRosterDate();
            if (lftRoster != null && rightRoster != null) {
                return lftRoster.equals(rightRoster);
            }
            LOG.warn("拆出时间rosterDate存在null值。");
            if (LOG.isDebugEnabled()) {
                LOG.debug("left:{}, right :{}", JSON.toJSONString(left), JSON.toJSONString(right));
            }
            return false;
        } else {
            if (left.getStartTime() == null || left.getEndTime() == null ||
                    right.getStartTime() == null || right.getEndTime() == null) {
                LOG.warn("拆出时间对为有时段时间对，但是取到开始日期或者结束日期存在null。");
                if (LOG.isDebugEnabled()) {
                    LOG.debug("left:{}, right :{}", JSON.toJSONString(left), JSON.toJSONString(right));
                }
                return false;
            } else {
                // Strict comparisons make touching spans non-overlapping, e.g. 08:00-10:00 and
                // 10:00-12:00 give 10:00 isBefore 10:00 false.
                return right.getStartTime().isBefore(left.getEndTime()) && right.getEndTime().isAfter(left.getStartTime());
            }
        }
    }

    /**
     * 获取假种计算规则中“重叠规则”的mapping关系
     */
    private static Map<Long, List<OverlapCalRule>> getOverlapCalRuleMap(
            List<VaCalculateRule> vaCalculateRuleList, TieContextStd context) {

        if (WTCCollections.isEmpty(vaCalculateRuleList)) {
            return Maps.newHashMapWithExpectedSize(0);
        }
        Map<Long, List<OverlapCalRule>> overlapCalRuleMap =
                Maps.newHashMapWithExpectedSize(vaCalculateRuleList.size());
        for (VaCalculateRule calculateRule : vaCalculateRuleList) {
            TimeSeqBo<VaBaseSetPackage> vaBaseSetPackageTimeSeqBo =
                    calculateRule.getVaBaseSetPackageTimeSeqBo();
            if (vaBaseSetPackageTimeSeqBo == null) {
                continue;
            }
            VaBaseSetPackage vaBaseSetPackage =
                    vaBaseSetPackageTimeSeqBo.getVersionByDate(context.getChainDate());
            if (vaBaseSetPackage == null) {
                continue;
            }
            List<OverlapCalRule> overlapCalRules = vaBaseSetPackage.getOverlapCalRules();
            if (WTCCollections.isEmpty(overlapCalRules)) {
                continue;
            }
            // A later calculation rule with the same vacation type id overwrites the earlier
            // entry.
            overlapCalRuleMap.put(calculateRule.getVaTypeId(), overlapCalRules);
        }
        return overlapCalRuleMap;
    }

    /**
     * 判断时间段是否包含哺乳假
     */
    public static boolean containsLactationType(List<AttBillTimeBucket> timeBuckets) {
        if (WTCCollections.isEmpty(timeBuckets)) {
            return false;
        }
        for (AttBillTimeBucket bucket : timeBuckets) {
            if (bucket == null || bucket.getEntryRowDy() == null) {
                continue;
            }
            // Only buckets whose big bill type is VA count; a lactation entry row on any other
            // bill type is ignored.
            if ("VA".equals(bucket.getBillTypeBig()) && WTCStringUtils.equals(bucket.getEntryRowDy().getString("specialvatype"),
                    SpecialVaTypeEnum.LACTATION_TYPE.vaType)) {
                return true;
            }
        }
        return false;
    }


}
