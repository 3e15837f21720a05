/*
 * Loads attendance-calculation plans (wtp_attendplan) for the plan ids the attendance files
 * reference. Each plan becomes a timeline of its versions in the request window, each version
 * carrying its attendance rule timeline, through AttPlanInitService.
 */
package kd.wtc.wtes.business.service;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

import kd.wtc.wtbs.business.timeseq.TimeSeqBo;
import kd.wtc.wtes.business.core.init.InitParam;
import kd.wtc.wtes.business.init.IAttFilePlan;
import kd.wtc.wtes.business.model.attconfig.AttPlan;
import kd.wtc.wtes.business.service.attconfig.AttPlanInitService;

/**
 * 考勤档案的考勤方案配置
 */
public class AttFileAttPlanImpl implements IAttFilePlan {

    @Override
    public Map<Long, TimeSeqBo<AttPlan>> getAttFilePlanSeq(Set<Long> planIds, InitParam initRequest) {
        if (planIds == null || planIds.isEmpty()) {
            return Collections.emptyMap();
        }
        return AttPlanInitService.getInstance().buildPlan(planIds, initRequest.getStartDate(), initRequest.getEndDate());
    }
}
