/*
 * Loads increase/decrease plans (wtp_incdecplan) for the plan ids the attendance files reference:
 * one timeline per plan of its versions in the request window, with the rule and config versions
 * they reference, built by IncrDecrEntityUtils.
 */
package kd.wtc.wtes.business.service;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

import kd.wtc.wtbs.business.timeseq.TimeSeqBo;
import kd.wtc.wtes.business.core.init.InitParam;
import kd.wtc.wtes.business.init.IAttFilePlan;
import kd.wtc.wtes.business.model.rlid.IncrDecrPlan;
import kd.wtc.wtes.business.model.util.IncrDecrEntityUtils;

/**
 * 考勤档案的加减调整方案配置
 */
public class AttFileIncrDecrPlanImpl implements IAttFilePlan {

    @Override
    public Map<Long, TimeSeqBo<IncrDecrPlan>> getAttFilePlanSeq(Set<Long> planIds, InitParam initRequest) {
        if (planIds == null || planIds.isEmpty()) {
            return Collections.emptyMap();
        }
        return IncrDecrEntityUtils.getIncrDecrPlanTimeSeqBo(planIds, initRequest.getStartDate(), initRequest.getEndDate());
    }
}
