/*
 * Builds, for each requested id, a time-sequenced bundle of leave-plan versions over the request's
 * date window, joined with their leave rules, graphical rule sets, base item sets and deduction
 * rules. It first loads plan history versions for the given ids and collects the rule ids they
 * reference. It then loads the rule histories, reads the base-set and deduction-rule ids out of
 * those rules, and loads those histories too. Every history array is grouped by "boid" so that
 * VaCalHelper.getPlanHisList can join versions by business object id when it assembles each plan's
 * sequence. The steps must run in this order because each query's ids come from the previous
 * query's result.
 */
package kd.wtc.wtes.business.service;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.wtc.wtbs.business.ruleengine.RuleEngineQueryServiceImpl;
import kd.wtc.wtbs.business.timeseq.TimeSeqAvailableBo;
import kd.wtc.wtbs.common.enums.AttFileScheduleConfig;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtes.business.core.init.InitParam;
import kd.wtc.wtes.business.executor.rlva.VaCalHelper;
import kd.wtc.wtes.business.init.IAttFilePlan;
import kd.wtc.wtes.business.model.VaAttPackage;

/**
 * description: 考勤档案的休假方案配置
 *
 */
public class AttFileVaPlanImpl implements IAttFilePlan {

    private static final Log LOG = LogFactory.getLog(AttFileVaPlanImpl.class);

    @Override
    public Map<Long, TimeSeqAvailableBo<VaAttPackage>> getAttFilePlanSeq(Set<Long> fileEntryIds, InitParam initRequest){
        LocalDate startDate = initRequest.getStartDate();
        LocalDate endDate = initRequest.getEndDate();

        //计算方案
        if (LOG.isDebugEnabled()){
            LOG.debug("休假计算配置详情包配置逻辑开始。。。");
        }
        // Sized for the number of requested ids, but ids that have no plan history get no entry,
        // so callers must treat a missing key as no plan.
        Map<Long, TimeSeqAvailableBo<VaAttPackage>> resultMap = Maps.newHashMapWithExpectedSize(fileEntryIds.size());
        DynamicObject[] vaPlanHisList =  VaCalHelper.getHisDyArr(AttFileScheduleConfig.VP.getPlanKey(), fileEntryIds, startDate, endDate);

        //方案id集合，方案版本对应方案列表
        Map<Long, List<DynamicObject>> planMap = Arrays.stream(vaPlanHisList).collect(Collectors.groupingBy(dy -> dy.getLong("boid")));

        //查询图形化规则集
        List<Long> planVersionIds = Arrays.stream(vaPlanHisList).map(hisPlan -> hisPlan.getLong("id")).collect(Collectors.toList());
        // Rule sets are looked up by plan version id ("id"), not by "boid", so each version can
        // carry its own graphical rule set.
        Map<Long, String> ruleSetMap = RuleEngineQueryServiceImpl.getInstance().queryRuleEngineAssociation(planVersionIds);

        //规则id
        Set<Long> ruleIdList = getRuleIdList(vaPlanHisList);

        //查询假期规则
        DynamicObject[] vaRuleHisList = VaCalHelper.getHisDyArr("wtp_varule", ruleIdList, startDate, endDate);

        Map<Long, List<DynamicObject>> ruleHisListMap = Arrays.stream(vaRuleHisList).collect(Collectors.groupingBy(info -> info.getLong("boid")));


        Map<String, Set<Long>> f7IdMaps = VaCalHelper.getF7IdMaps(vaRuleHisList);

        //查询休假基础项目集合
        Set<Long> vaBaseSetIds = f7IdMaps.get("vabasesetid");
        DynamicObject[] vaBaseSetHisList = VaCalHelper.getHisDyArr("wtp_vabaseset", vaBaseSetIds, startDate, endDate);
        Map<Long, List<DynamicObject>> baseSetHisListMap = Arrays.stream(vaBaseSetHisList).collect(Collectors.groupingBy(info -> info.getLong("boid")));

        //查询扣减规则
        Map<Long, List<DynamicObject>> deductRuleHisMap = Maps.newHashMapWithExpectedSize(16);
        Set<Long> deductionRuleIds = f7IdMaps.get("deductrule");
        if (WTCCollections.isNotEmpty(deductionRuleIds)){
            DynamicObject[] deductRuleHisList = VaCalHelper.getHisDyArr("wtp_qtdeducrule", deductionRuleIds, startDate, endDate);
            deductRuleHisMap = Arrays.stream(deductRuleHisList).collect(Collectors.groupingBy(info -> info.getLong("boid")));
        }

        // Keys mirror the keys read from f7IdMaps, so getPlanHisList receives each reference's
        // grouped histories under the same name as its id set.
        Map<String, Map<Long, List<DynamicObject>>> f7Maps = new HashMap<>();
        f7Maps.put("vabasesetid", baseSetHisListMap);
        f7Maps.put("deductrule", deductRuleHisMap);

        //封装结果
        for (Long planId: fileEntryIds){
            List<DynamicObject> dynamicObjectList = planMap.get(planId);
            if (null != dynamicObjectList){
                resultMap.put(planId, new TimeSeqAvailableBo<>(VaCalHelper.getPlanHisList(dynamicObjectList, ruleHisListMap, ruleSetMap, f7Maps)));
            }
        }

        if (LOG.isDebugEnabled()){
            LOG.debug("休假计算配置详情包配置逻辑结束。。。。");
        }
        return resultMap;
    }

    /**
     * 获取ruleIdList
     * @param vaPlanHisList vaPlanHisList
     * @return Set<Long>
     */
    private Set<Long> getRuleIdList(DynamicObject[] vaPlanHisList) {
        // Collects the distinct ids of the "varule" reference across all plan versions. Versions
        // without a rule are skipped, and a rule shared by several versions is added once.
        Set<Long> ruleIdList = Sets.newHashSetWithExpectedSize(16);
        for(DynamicObject vaPlanHis : vaPlanHisList){
            DynamicObject vaRule = vaPlanHis.getDynamicObject("varule");
            if (Objects.nonNull(vaRule)){
                ruleIdList.add(vaRule.getLong("id"));
            }
        }
        return ruleIdList;
    }

}
