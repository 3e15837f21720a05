/*
 * Loads business-trip plans (wtp_taplan) for the plan ids the attendance files reference: one
 * timeline per plan of its versions in the request window, each with its trip-rule timelines,
 * built by TravelEntityUtils.
 */
package kd.wtc.wtes.business.service;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

import kd.wtc.wtbs.business.timeseq.TimeSeqBo;
import kd.wtc.wtes.business.core.init.InitParam;
import kd.wtc.wtes.business.init.IAttFilePlan;
import kd.wtc.wtes.business.model.TbAttPackage;
import kd.wtc.wtes.business.model.util.TravelEntityUtils;

/**
 * 考勤档案的出差方案配置
 */
public class AttFileTbPlanImpl implements IAttFilePlan {

    @Override
    public Map<Long, TimeSeqBo<TbAttPackage>> getAttFilePlanSeq(Set<Long> planIds, InitParam initRequest) {
        if (planIds == null || planIds.isEmpty()) {
            return Collections.emptyMap();
        }
        return TravelEntityUtils.getTravelPlanTimeSeqBo(planIds, initRequest.getStartDate(), initRequest.getEndDate());
    }
}
