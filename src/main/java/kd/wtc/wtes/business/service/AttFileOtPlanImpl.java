/*
 * Builds a timeline for each overtime plan id, holding the plan versions in the request's date
 * range. Each version is joined to its overtime rule history and its time-cut record. Plan history
 * is loaded first, then rule and time-cut ids are read from it and both are loaded in batch.
 * OtCalcHelper.getPlanList combines them for each plan.
 */
package kd.wtc.wtes.business.service;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.timeseq.TimeSeqAvailableBo;
import kd.wtc.wtbs.business.timeseq.TimeSeqBo;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.common.enums.AttFileScheduleConfig;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtes.business.core.init.InitParam;
import kd.wtc.wtes.business.executor.common.InitHelper;
import kd.wtc.wtes.business.executor.rlotcal.OtCalcHelper;
import kd.wtc.wtes.business.init.IAttFilePlan;
import kd.wtc.wtes.business.model.OtAttPackage;

/**
 * 加班内部接口实现
 */
public class AttFileOtPlanImpl implements IAttFilePlan {

    /**
     * Entity name used for the batch query of overtime rule history.
     */
    private static final String WTP_OTRULE = "wtp_overworkrule";

    @Override
    public Map<Long, TimeSeqBo<OtAttPackage>> getAttFilePlanSeq(Set<Long> fileEntryIds, InitParam initRequest) {
        LocalDate startDate = initRequest.getStartDate();
        LocalDate endDate = initRequest.getEndDate();
        Map<Long, TimeSeqBo<OtAttPackage>> resultMap = Maps.newHashMapWithExpectedSize(fileEntryIds.size());

        DynamicObject[] otPlanList = InitHelper.getHisDyArr(AttFileScheduleConfig.OTP.getPlanKey(), fileEntryIds, startDate, endDate);
        // Plan rows are grouped by "boid", so each key holds all versions of one plan.
        Map<Long, List<DynamicObject>> planMap = Arrays.stream(otPlanList).collect(Collectors.groupingBy(dy -> dy.getLong("boid")));

        // Rule ids from all plan versions feed a single versioned history query, so a rule shared
        // by several plans is loaded once.
        Set<Long> ruleIdList = getIdList(otPlanList, "overworkrule");
        //只取id
        Set<Long> timecutIdList = getIdList(otPlanList, "timecut");
        // Time cuts are loaded as plain records filtered by id, not by date range. Every version
        // of a plan therefore sees the same time-cut record.
        DynamicObject[] timecutDyms = new HRBaseServiceHelper("wtp_timecut").loadDynamicObjectArray(
                new QFilter[]{new QFilter("id", "in", timecutIdList)});
        // Grouped by "id" rather than "boid", because these records are not loaded as history
        // versions.
        Map<Long, List<DynamicObject>> timecutDyMap = Arrays.stream(timecutDyms).collect(Collectors.groupingBy(info -> info.getLong("id")));
        DynamicObject[] otRuleHisList = InitHelper.getHisDyArr(WTP_OTRULE, ruleIdList, startDate, endDate);
        Map<Long, List<DynamicObject>> ruleHisMap = Arrays.stream(otRuleHisList).collect(Collectors.groupingBy(info -> info.getLong("boid")));

        // A plan id with no version in the range gets no key in the result.
        for (Long planId : fileEntryIds) {
            List<DynamicObject> dynamicObjectList = planMap.get(planId);
            if (null != dynamicObjectList) {
                // The date range is passed on so the helper can work with plan versions that fall
                // inside it.
                resultMap.put(planId, new TimeSeqAvailableBo<>(OtCalcHelper.getPlanList(dynamicObjectList, ruleHisMap, timecutDyMap,startDate,endDate)));
            }
        }
        return resultMap;
    }

    /**
     * Reads the base-data id of the named field from every plan version into a set, so shared
     * rules or time cuts are queried once.
     */
    private Set<Long> getIdList(DynamicObject[] otPlanHisList, String fieldName) {
        Set<Long> idList = Sets.newHashSetWithExpectedSize(16);
        for (DynamicObject otPlanHis : otPlanHisList) {
            long id = WTCDynamicObjectUtils.getBaseDataId(otPlanHis, fieldName);
            idList.add(id);
        }
        return idList;
    }
}
