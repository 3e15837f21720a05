/*
 * Builds a timeline for each plan id, holding the plan's versions in the request's date range.
 * Each version records only its validity and its "setruleway" value, and no rule is loaded or
 * attached here.
 */
package kd.wtc.wtes.business.service;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.business.timeseq.TimeSeqBo;
import kd.wtc.wtbs.business.timeseq.TimeSeqInfoImpl;
import kd.wtc.wtes.business.core.init.InitParam;
import kd.wtc.wtes.business.executor.common.InitHelper;
import kd.wtc.wtes.business.init.IAttFilePlan;
import kd.wtc.wtes.business.model.rlswshift.SwShiftPlanPackage;
import kd.wtc.wtes.business.util.TimeSeqEntityGenerateUtils;

/**
 * 倒班方案
 */
public class AttFileSwShiftPlanImpl implements IAttFilePlan {

    @Override
    public Map<Long, TimeSeqBo<SwShiftPlanPackage>> getAttFilePlanSeq(Set<Long> planSetIds, InitParam initRequest) {
        // Non-positive ids are dropped before querying. An empty input, or one holding only such
        // ids, returns an empty map without any load.
        List<Long> planIds = planSetIds.stream().filter(planId -> planId > 0).collect(Collectors.toList());
        if (planIds.isEmpty()) {
            return Collections.emptyMap();
        }
        LocalDate startDate = initRequest.getStartDate();
        LocalDate endDate = initRequest.getEndDate();
        DynamicObject[] plans = InitHelper.getHisDyArr("wtp_swshiftplan", new HashSet<>(planIds), startDate, endDate);
        return assemblePlanTimeSeqBoMap(plans);
    }

    /**
     * 封装方案时间轴map
     *
     * @param plans
     */
    private Map<Long, TimeSeqBo<SwShiftPlanPackage>> assemblePlanTimeSeqBoMap(DynamicObject[] plans) {
        Map<Long, TimeSeqBo<SwShiftPlanPackage>> result = new HashMap<>(16);
        // Rows are grouped by boid, so one key holds every version of one plan. A plan with no
        // version in range is absent from the result.
        Arrays.stream(plans).collect(Collectors.groupingBy(config -> config.getLong("boid")))
                .forEach((boid, list) -> {
                    List<SwShiftPlanPackage> packages = list.stream().map(pack -> {
                        // Each row's validity comes from its own history fields, and
                        // TimeSeqBo.ofMultiTimeSeq then joins that plan's versions into one
                        // timeline.
                        TimeSeqInfoImpl timeSeqEntity = TimeSeqEntityGenerateUtils.getTimeSeqEntity(pack);
                        SwShiftPlanPackage planPackage = new SwShiftPlanPackage(timeSeqEntity);
                        String setRuleWay = pack.getString("setruleway");
                        // Only setruleway is copied from the row, so consumers must resolve any
                        // rule for the plan themselves.
                        planPackage.setSetRuleWay(setRuleWay);
                        return planPackage;
                    }).collect(Collectors.toList());
                    result.put(boid, TimeSeqBo.ofMultiTimeSeq(packages));
                });
        return result;
    }
}
