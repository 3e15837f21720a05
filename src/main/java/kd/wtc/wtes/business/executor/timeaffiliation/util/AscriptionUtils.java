/*
 * Loads time ascription rules (wtp_mhsascription) with their versions in a date range.
 */
package kd.wtc.wtes.business.executor.timeaffiliation.util;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.business.timeseq.TimeSeqBo;
import kd.wtc.wtes.business.executor.common.InitHelper;
import kd.wtc.wtes.business.executor.timeaffiliation.model.TimeAscriptionRule;
import kd.wtc.wtes.business.util.TimeSeqEntityGenerateUtils;

public final class AscriptionUtils {

    private AscriptionUtils() {
    }

    /**
     * The versions of each rule valid in the range, by rule bo id; rules without versions in the
     * range are left out.
     */
    public static Map<Long, TimeSeqBo<TimeAscriptionRule>> getTimeAscriptionRuleBoMap(Set<Long> ruleIds, LocalDate startDate,
                                                                                       LocalDate endDate) {
        Map<Long, TimeSeqBo<TimeAscriptionRule>> result = new HashMap<>(ruleIds.size());
        if (ruleIds.isEmpty()) {
            return result;
        }
        DynamicObject[] hisArray = InitHelper.getHisDyArr("wtp_mhsascription", ruleIds, startDate, endDate);
        Map<Long, List<TimeAscriptionRule>> cluster = new HashMap<>(ruleIds.size());
        for (DynamicObject his : hisArray) {
            TimeAscriptionRule rule = new TimeAscriptionRule(TimeSeqEntityGenerateUtils.getTimeSeqEntity(his),
                    his.getString("ordinaryascription"), his.getString("holidayascription"));
            cluster.computeIfAbsent(his.getLong("boid"), key -> new ArrayList<>()).add(rule);
        }
        cluster.forEach((boId, versions) -> result.put(boId, TimeSeqBo.ofMultiTimeSeq(versions)));
        return result;
    }
}
