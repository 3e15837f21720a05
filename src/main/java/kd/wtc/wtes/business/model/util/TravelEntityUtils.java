/*
 * Builds time-sequenced travel settings for attendance calculation from stored history records.
 * `getTravelPlanTimeSeqBo` loads plan versions in a date range, gathers their trip-rule ids,
 * builds the rules once through `getTravelRuleTimeSeqBo`, then turns each plan version into a
 * `TbAttPackage` with its rule sequence attached. Rules likewise become `TravelRule` objects whose
 * entry rows become `TravelEntry` items. Both public methods group versions by the "boid" field
 * and wrap each group with `TimeSeqBo.ofMultiTimeSeq`, keyed by that boid.
 */
package kd.wtc.wtes.business.model.util;

import java.time.LocalDate;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.ruleengine.RuleEngineQueryServiceImpl;
import kd.wtc.wtbs.business.timeseq.TimeSeqAvailableBo;
import kd.wtc.wtbs.business.timeseq.TimeSeqBo;
import kd.wtc.wtbs.business.timeseq.TimeSeqInfoImpl;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtes.business.executor.rlotcal.PolicyResultHelp;
import kd.wtc.wtes.business.model.TbAttPackage;
import kd.wtc.wtes.business.model.rltl.TravelEntry;
import kd.wtc.wtes.business.model.rltl.TravelRule;
import kd.wtc.wtes.business.model.rltl.TravelType;
import kd.wtc.wtes.business.util.TimeSeqEntityGenerateUtils;

public class TravelEntityUtils {
    /**
     * Field keys read from each rule entry row in `getTravelEntry`.
     */
    private static final String ORIGINALATT = "originalatt";
    private static final String ROUNDRULE = "roundrule";
    private static final String ROUNDATT = "roundatt";
    private static final String DATERANGECONDITION = "daterangecondition";
    private static final String TRIPSOURCE_PROPERTY = "tripsource.id";

    /**
     * Result keys are "boid" values of the loaded versions, so a requested plan with no version in
     * the date range has no entry in the map.
     */
    public static Map<Long, TimeSeqBo<TbAttPackage>> getTravelPlanTimeSeqBo(Set<Long> planIds, LocalDate startDate, LocalDate endDate) {
        Map<Long, TimeSeqBo<TbAttPackage>> result = new HashMap<>(planIds.size());
        HRBaseServiceHelper planHisServiceHelper = new HRBaseServiceHelper("wtp_taplan");

        DynamicObject[] hisPlanArray = planHisServiceHelper.loadDynamicObjectArray(TimeSeqEntityGenerateUtils.getQueryCondition(planIds, startDate, endDate));

        Set<Long> ruleIds = new HashSet<>();

        Map<Long, List<DynamicObject>> hisPlanCluster = new HashMap<>(planIds.size());
        for (DynamicObject hisPlan : hisPlanArray) {
            long fid = hisPlan.getLong("boid");
            // getOrDefault returns a fresh list for the first version of a boid; the put then
            // stores it so later versions append to the same list.
            List<DynamicObject> list = hisPlanCluster.getOrDefault(fid, new LinkedList<>());
            list.add(hisPlan);
            hisPlanCluster.put(fid, list);
            collectRuleIds(hisPlan, ruleIds);
        }

        // Rules for all plans are loaded in one query before any plan is built, because
        // `generateTravelPlan` only looks them up in this map.
        Map<Long, TimeSeqBo<TravelRule>> ruleBoMap = TravelEntityUtils.getTravelRuleTimeSeqBo(ruleIds, startDate, endDate);

        // 生成TimeSeqBo
        for (Map.Entry<Long, List<DynamicObject>> entry : hisPlanCluster.entrySet()) {
            // Every history version becomes its own package; the group is then combined into one
            // time sequence per plan.
            List<TbAttPackage> hisSeqList = entry.getValue().stream().map(hisPlan -> generateTravelPlan(hisPlan, ruleBoMap, true)).collect(Collectors.toList());
            result.put(entry.getKey(), TimeSeqBo.ofMultiTimeSeq(hisSeqList));
        }

        return result;
    }

    private static void collectRuleIds(DynamicObject plan, Set<Long> ruleIds) {
        ruleIds.add(plan.getLong("triprule.id"));
    }

    /**
     * 生成考勤方案
     */
    private static TbAttPackage generateTravelPlan(DynamicObject plan, Map<Long, TimeSeqBo<TravelRule>> ruleBoMap, boolean isTimeSeq) {
        // The time-sequence info comes from the record itself and is passed to the builder only
        // when `isTimeSeq` is true.
        long id = plan.getLong("id");
        String number = plan.getString("number");
        TimeSeqInfoImpl timeSeqEntity = TimeSeqEntityGenerateUtils.getTimeSeqEntity(plan);
        Map<Long, String> ruleSetMap = RuleEngineQueryServiceImpl.getInstance().queryRuleEngineAssociation(Lists.newArrayList(plan.getLong("id")));
        // The association map is looked up by the time-sequence entity id, although it was queried
        // by the plan record id.
        String ruleWay = ruleSetMap.get(timeSeqEntity.getId());
        // An empty or missing association falls back to the way "1".
        if(WTCStringUtils.isEmpty(ruleWay)){
            ruleWay = "1";
        }
        TbAttPackage.Builder builder = isTimeSeq
                ? TbAttPackage.withTimeSeq(id, number, timeSeqEntity, ruleWay)
                : TbAttPackage.withUnTimeSeq(id, number, ruleWay);
        // Plans not run by the rule engine get the rule sequence referenced by "triprule.id",
        // skipped silently when that rule had no version in range; rule-engine plans always get an
        // empty available sequence instead.
        if(!PolicyResultHelp.isRuleEngineByPlanID(id)) {
            Long ruleId = plan.getLong("triprule.id");
            TimeSeqBo<TravelRule> travelRuleBo = ruleBoMap.get(ruleId);
            if(travelRuleBo != null) {
                builder.addTravelRuleBo(travelRuleBo);
            }
        }else{
            // 规则引擎方案补充默认空规则
            builder.addTravelRuleBo(new TimeSeqAvailableBo());
        }
        return builder.build();
    }

    /**
     * Same load-and-group pattern as for plans: versions of "wtp_tarvelrule" in the date range are
     * grouped by "boid" and each group becomes one multi-version sequence.
     */
    public static Map<Long, TimeSeqBo<TravelRule>> getTravelRuleTimeSeqBo(Set<Long> ruleIds, LocalDate startDate, LocalDate endDate) {
        Map<Long, TimeSeqBo<TravelRule>> result = new HashMap<>(ruleIds.size());
        HRBaseServiceHelper rulesHisServiceHelper = new HRBaseServiceHelper("wtp_tarvelrule");
        DynamicObject[] hisRuleArray = rulesHisServiceHelper.loadDynamicObjectArray(TimeSeqEntityGenerateUtils.getQueryCondition(ruleIds, startDate, endDate));

        Set<Long> travelEntrieIds = new HashSet<>();
        collectTravelEntrieIds(hisRuleArray, travelEntrieIds);

        Map<Long, List<DynamicObject>> hisRuleCluster = new HashMap<>(ruleIds.size());
        for (DynamicObject hisRule : hisRuleArray) {
            long fid = hisRule.getLong("boid");
            List<DynamicObject> list = hisRuleCluster.getOrDefault(fid, new LinkedList<>());
            list.add(hisRule);
            hisRuleCluster.put(fid, list);
        }

        for (Map.Entry<Long, List<DynamicObject>> entry : hisRuleCluster.entrySet()) {
            List<TravelRule> hisSeqList = entry.getValue().stream()
                    .map(hisRule -> generateTravelRule(hisRule, true))
                    .collect(Collectors.toList());

            result.put(entry.getKey(), TimeSeqBo.ofMultiTimeSeq(hisSeqList));
        }

        return result;
    }

    private static void collectTravelEntrieIds(DynamicObject[] hisRuleArray, Set<Long> travelEntrieIds) {
        for (DynamicObject hisRule : hisRuleArray) {
            hisRule.getDynamicObjectCollection("entryentity")
                    .forEach(entry -> travelEntrieIds.add(entry.getLong("id")));
        }
    }

    /**
     * 生成出差规则
     */
    private static TravelRule generateTravelRule(DynamicObject rule, boolean isTimeSeq) {
        // Each rule version carries its own entry list, so entries can differ between versions of
        // the same rule.
        long id = rule.getLong("id");
        String number = rule.getString("number");
        TimeSeqInfoImpl timeSeqEntity = TimeSeqEntityGenerateUtils.getTimeSeqEntity(rule);

        // With `isTimeSeq` false the rule is built with null time-sequence info.
        TravelRule travelRule = isTimeSeq ? new TravelRule(id, number, timeSeqEntity) : new TravelRule(id, number, null);

        travelRule.setTravelEntries(getTravelEntry(rule));

        return travelRule;
    }

    /**
     * Converts every "entryentity" row into a `TravelEntry`; the size read first only presizes the
     * result list.
     */
    private static List<TravelEntry> getTravelEntry(DynamicObject rule){
        DynamicObjectCollection entryEntity = rule.getDynamicObjectCollection("entryentity");
        List<TravelEntry> resultList = Lists.newArrayListWithCapacity(entryEntity.size());
        for (DynamicObject entryDy : rule.getDynamicObjectCollection("entryentity")) {
            long typeId = entryDy.getLong("traveltype.id");
            String number = entryDy.getString("traveltype.number");
            // The row id is passed both as a long and as a string; an unset reference for original
            // attendance, rounded attendance or rounding rule becomes 0L, while condition, trip
            // source and limit scope are copied as stored.
            TravelEntry travelEntry = TravelEntry.of(entryDy.getLong("id"),entryDy.getString("id"))
                    .setOriAtt(entryDy.getDynamicObject(ORIGINALATT) !=null ? entryDy.getDynamicObject(ORIGINALATT).getLong("id") : 0L)
                    .setRoundAtt(entryDy.getDynamicObject(ROUNDATT) !=null ? entryDy.getDynamicObject(ROUNDATT).getLong("id") : 0L)
                    .setRoundWrapper(entryDy.getDynamicObject(ROUNDRULE) !=null ? entryDy.getDynamicObject(ROUNDRULE).getLong("id") : 0L)
                    .setCondition(entryDy.getString(DATERANGECONDITION))
                    .setTimeSource(entryDy.getLong(TRIPSOURCE_PROPERTY))
                    .setLimitScope(entryDy.getString("limitscope"))
                    .setTravelType(TravelType.of(typeId,number));
            resultList.add(travelEntry);
        }
        return resultList;
    }
}
