/*
 * Builds a timeline for each exception-scheme id, holding the scheme versions valid in the
 * request's date range. Each version is joined to its rule history and config history. Data moves
 * from scheme history to rule ids, then rule history, then configs, all loaded in batches before
 * the loop. ExCalHelper.getExSchemeHisList then assembles each scheme's versions, so no per-scheme
 * query is made.
 */
package kd.wtc.wtes.business.service;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.business.timeseq.TimeSeqAvailableBo;
import kd.wtc.wtbs.common.enums.AttFileScheduleConfig;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtes.business.core.init.InitParam;
import kd.wtc.wtes.business.executor.rlex.ExCalHelper;
import kd.wtc.wtes.business.init.IAttFilePlan;
import kd.wtc.wtes.business.model.ExAttPackage;

public class AttFileExPlanImpl implements IAttFilePlan {

    @Override
    public Map<Long, TimeSeqAvailableBo<ExAttPackage>> getAttFilePlanSeq(Set<Long> fileEntryIds, InitParam initRequest) {
        LocalDate startDate = initRequest.getStartDate();
        LocalDate endDate = initRequest.getEndDate();
        Map<Long, TimeSeqAvailableBo<ExAttPackage>> resultMap = Maps.newHashMapWithExpectedSize(fileEntryIds.size());

        DynamicObject[] exSchemeHisArr = ExCalHelper.getHisDyArr(AttFileScheduleConfig.EX.getPlanKey(), fileEntryIds, startDate, endDate);
        // Rows are grouped by "boid", the id shared by all history rows of one scheme, so each key
        // holds that scheme's versions.
        Map<Long, List<DynamicObject>> schemeHisMap = Arrays.stream(exSchemeHisArr).collect(Collectors.groupingBy(dy -> dy.getLong("boid")));

        // Rule ids are collected from every scheme version, so one batch query fetches the history
        // of all referenced rules.
        Set<Long> ruleIdHisSet = getRuleIdList(exSchemeHisArr);
        DynamicObject[] exRuleHisArr = ExCalHelper.getHisDyArr("wtp_exrule", ruleIdHisSet, startDate, endDate);
        Map<Long, List<DynamicObject>> ruleHisMap = Arrays.stream(exRuleHisArr).collect(Collectors.groupingBy(dy -> dy.getLong("boid")));

        // Config history is derived from the loaded rule rows, so it must be fetched after the
        // rules.
        final Map<Long, List<DynamicObject>> configHisMap = ExCalHelper.getExConfMap(startDate,
                endDate, exRuleHisArr);
        // An id with no scheme row in the range is left out of the result rather than mapped to an
        // empty timeline. Callers must treat a missing key as no scheme.
        for (Long schemeId : fileEntryIds) {
            List<DynamicObject> dynamicObjectList = schemeHisMap.get(schemeId);
            if (null != dynamicObjectList) {
                resultMap.put(schemeId, new TimeSeqAvailableBo<>(ExCalHelper.getExSchemeHisList(schemeHisMap.get(schemeId),
                        ruleHisMap, configHisMap)));
            }
        }
        return resultMap;
    }

    /**
     * Collects "rule.id" from every scheme version into a set, so a rule shared by several
     * versions or schemes is queried only once; 16 is only the initial capacity.
     */
    private Set<Long> getRuleIdList(DynamicObject[] exSchemeHisList) {
        Set<Long> ruleIdSet = Sets.newHashSetWithExpectedSize(16);
        for (DynamicObject exSchemeHis : exSchemeHisList) {
            ruleIdSet.add(exSchemeHis.getLong("rule.id"));
        }
        return ruleIdSet;
    }
}
