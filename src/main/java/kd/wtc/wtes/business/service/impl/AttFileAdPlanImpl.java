/*
 * Loads supplementary-card plans (wtp_suppleplan) for the plan ids the attendance files reference.
 * Plan versions in the request window are loaded first, then the rules (wtp_supplerule) they name.
 * A version set to pick its rule through the rule engine (rule way "2") gets no rule here; any
 * other version carries its rule's timeline, built by AdEntityUtils.getRule.
 */
package kd.wtc.wtes.business.service.impl;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.business.ruleengine.RuleEngineQueryServiceImpl;
import kd.wtc.wtbs.business.timeseq.TimeSeqAvailableBo;
import kd.wtc.wtbs.business.timeseq.TimeSeqBo;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.common.enums.AttFileScheduleConfig;
import kd.wtc.wtes.business.core.init.InitParam;
import kd.wtc.wtes.business.executor.common.InitHelper;
import kd.wtc.wtes.business.init.IAttFilePlan;
import kd.wtc.wtes.business.model.rlad.AdPlanPackage;
import kd.wtc.wtes.business.model.rlad.AdRulePackage;
import kd.wtc.wtes.business.model.util.AdEntityUtils;
import kd.wtc.wtes.business.util.TimeSeqEntityGenerateUtils;

/**
 * 考勤档案的补签方案配置
 */
public class AttFileAdPlanImpl implements IAttFilePlan {

    private static final String RULE_FIELD = "supplerule";

    @Override
    public Map<Long, TimeSeqBo<AdPlanPackage>> getAttFilePlanSeq(Set<Long> planIds, InitParam initRequest) {
        LocalDate startDate = initRequest.getStartDate();
        LocalDate endDate = initRequest.getEndDate();
        DynamicObject[] plans = InitHelper.getHisDyArr(AttFileScheduleConfig.AD.getPlanKey(), planIds, startDate, endDate);
        if (plans.length == 0) {
            return Collections.emptyMap();
        }
        List<Long> planVersionIds = Arrays.stream(plans).map(plan -> plan.getLong("id")).collect(Collectors.toList());
        Map<Long, String> ruleWayMap = RuleEngineQueryServiceImpl.getInstance().queryRuleEngineAssociation(planVersionIds);
        Set<Long> ruleIds = Arrays.stream(plans).map(plan -> WTCDynamicObjectUtils.getBaseDataId(plan, RULE_FIELD))
                .filter(id -> id != null && id != 0L).collect(Collectors.toSet());
        DynamicObject[] rules = InitHelper.getHisDyArr("wtp_supplerule", ruleIds, startDate, endDate);
        Map<Long, List<DynamicObject>> ruleHisMap = Arrays.stream(rules).collect(Collectors.groupingBy(rule -> rule.getLong("boid")));
        // Every version of one rule is built once, even when several plan versions share it.
        Map<Long, TimeSeqAvailableBo<AdRulePackage>> ruleCache = new HashMap<>(ruleHisMap.size());

        Map<Long, TimeSeqBo<AdPlanPackage>> result = new HashMap<>(planIds.size());
        Arrays.stream(plans).collect(Collectors.groupingBy(plan -> plan.getLong("boid"))).forEach((boid, versions) -> {
            List<AdPlanPackage> packages = new ArrayList<>(versions.size());
            for (DynamicObject plan : versions) {
                boolean directRule = !RuleEngineQueryServiceImpl.RULE_WAY_ENGINE.equals(ruleWayMap.get(plan.getLong("id")));
                TimeSeqAvailableBo<AdRulePackage> rule = null;
                Long ruleBoId = WTCDynamicObjectUtils.getBaseDataId(plan, RULE_FIELD);
                if (directRule && ruleBoId != null && ruleBoId != 0L) {
                    rule = ruleCache.computeIfAbsent(ruleBoId, id -> AdEntityUtils.getRule(id, ruleHisMap));
                }
                packages.add(new AdPlanPackage(TimeSeqEntityGenerateUtils.getTimeSeqEntity(plan), directRule, rule));
            }
            result.put(boid, new TimeSeqAvailableBo<>(packages));
        });
        return result;
    }
}
