/*
 * Applies "reset" record adjustments to period summary results: each detail an adjustment matches
 * gets its value replaced by the adjustment's value. sumBatch flattens the requested periods.
 * saveAttTotal gathers detail and main objects from the split models and builds adjustment nodes,
 * then checks every detail against the adjustments. Changed values go to copies, which
 * builtTotalTrim puts into new output collections along with one trim record per reset.
 */
package kd.wtc.wtes.business.attperiod;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.wtc.wtbs.common.model.period.PerAttPeriod;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtes.business.attperiod.chain.TieAttPeriodContext;
import kd.wtc.wtes.business.model.AttPeriodSpliteModel;
import kd.wtc.wtes.business.model.attrecordadjust.AttRecordAdjust;
import kd.wtc.wtes.business.model.attrecordadjust.AttRecordTrimData;
import kd.wtc.wtes.business.model.attrecordadjust.AttRecordTrimResult;
import kd.wtc.wtes.business.util.AttRecordTrimUtil;
import kd.wtc.wtes.business.util.PeriodContextUtil;

/**
 * 汇总引擎数据调整：项目重置
 */
public class AttPeriodRecordReset extends AbstractAttPeriodSummary implements AttPeriodSummaryService {


    /**
     * Flattens all requests' periods into one list so the batch is filtered in one call.
     */
    @Override
    public AttPeriodSpliteModel sumBatch(TieAttPeriodContext tieAttPeriodContext, List<AttPeriodSummaryRequest> attPeriodSummaryRequestList,
                                         List<AttPeriodSpliteModel> attPeriodSpliteModelList) {
        List<PerAttPeriod> perAttPeriods = attPeriodSummaryRequestList.stream()
            .map(AttPeriodSummaryRequest::getPerAttPeriods)
            .flatMap(Collection::stream).collect(Collectors.toList());
        return saveAttTotal(tieAttPeriodContext, attPeriodSpliteModelList, perAttPeriods);
    }

    /**
     * Returns an empty split model when there is no trim data or no adjustment of type reset for
     * these periods. Item spec data is not checked, since no new item details are created here.
     */
    private AttPeriodSpliteModel saveAttTotal(TieAttPeriodContext tieAttPeriodContext, List<AttPeriodSpliteModel> attPeriodSpliteModelList, List<PerAttPeriod> perAttPeriods) {
        attPeriodSpliteModelList = PeriodContextUtil.copyAttPeriodSpliteModelList(attPeriodSpliteModelList);
        AttRecordTrimData attRecordTrimData = tieAttPeriodContext.getAttRecordTrimData();
        if (attRecordTrimData == null) {
            return new AttPeriodSpliteModel(new DynamicObjectCollection(), new DynamicObjectCollection());
        }
        // 筛选当前期间中需要处理的记录
        List<AttRecordAdjust> currentAdjust = attRecordTrimData.getAttRecordAdjust(perAttPeriods, "reset");
        if (WTCCollections.isEmpty(currentAdjust)) {
            return new AttPeriodSpliteModel(new DynamicObjectCollection(), new DynamicObjectCollection());
        }
        List<DynamicObject> deailDynamicObjects = Lists.newArrayListWithExpectedSize(16);
        PeriodContextUtil.dealDetailDynamicObjectList(attPeriodSpliteModelList, deailDynamicObjects);
        List<DynamicObject> mainDynamicObjects = PeriodContextUtil.getMainDysByDetail(deailDynamicObjects, attPeriodSpliteModelList);
        //先构造节点
        AttRecordTrimUtil.geneAdjustNode(tieAttPeriodContext, deailDynamicObjects, attRecordTrimData, mainDynamicObjects, "reset", perAttPeriods);

        DynamicObjectCollection mainDynamicObjectList = new DynamicObjectCollection();
        DynamicObjectCollection detailDynamicObjectList = new DynamicObjectCollection();
        //为新增自己构造的明细单设置主单id
        Map<Long, Long> attmainMap = Maps.newHashMapWithExpectedSize(mainDynamicObjects.size());
        // Keys "itemId&&personId&&periodPk" of details already reset. The set is shared across
        // details, so a later detail with the same key is also emitted even if no adjustment
        // matched it.
        Set<String> attitemSet = Sets.newHashSetWithExpectedSize(16);
        List<AttRecordTrimResult> attRecordTrimResultList = Lists.newArrayListWithExpectedSize(16);
        // Main objects by id, used by the version-date check; the first one wins on duplicate ids.
        Map<Long, DynamicObject> mainDyMap = mainDynamicObjects.stream().collect(Collectors.toMap(dyn -> dyn.getLong("id"), Function.identity(), (v1, v2) -> v1));
        for (DynamicObject detailDynamicObject : deailDynamicObjects) {
            Long attitemId = detailDynamicObject.getLong("attitemid");
            // The copy is made before the person check and is discarded unless its key ends up in
            // attitemSet.
            DynamicObject deatilAttTotalDy = BusinessDataServiceHelper.newDynamicObject("wtte_atttotaldetail");
            HRDynamicObjectUtils.copy(detailDynamicObject, deatilAttTotalDy);
            Long attmainId = detailDynamicObject.getLong("attmain");
            // 获取该明细所对应的人员
            Long personId = AttRecordTrimUtil.getPersionId(mainDynamicObjects, attmainId);
            if (personId == null) {
                continue;
            }
            // 获得该明细对应的主单的信息
            DynamicObject mainDy = mainDynamicObjects.stream().filter(ob -> ob.getLong("id") == (attmainId)).findFirst().orElse(null);
            if (null == mainDy) {
                continue;
            }
            Long attPerAttPeriodpk = mainDy.getLong("attperattperiodpk");
            Long perAttPeriodid = detailDynamicObject.getLong("perattperiodid");
            String key = new StringBuilder(attitemId.toString()).append("&&").append(personId).append("&&").append(attPerAttPeriodpk).toString();
            for (AttRecordAdjust attRecordAdjust : currentAdjust) {
                // 核对调整单的信息
                boolean isAdjust = AttRecordTrimUtil.isAdjust(attRecordAdjust, attitemId, personId, tieAttPeriodContext.getAttPeriodTable(), perAttPeriodid);
                if (!isAdjust) {
                    continue;
                }

                Boolean isDataAfterDate = AttRecordTrimUtil.checkAttfileVersionByAdjustDate(tieAttPeriodContext, mainDyMap, attmainId, attRecordAdjust);
                // Adjustments for which the version-date check returns true are passed over, and
                // the next one is tried.
                if (isDataAfterDate) {
                    continue;
                }
                //修改考勤项目及结果
                BigDecimal valueUpdate = attRecordAdjust.getValueUpdate();
                // Replaces rather than adds: with 8 stored and an update of 3, the copy gets 3 and
                // the trim record keeps 8 as the value before.
                deatilAttTotalDy.set("valuelong", valueUpdate);
                BigDecimal orginValue = detailDynamicObject.getBigDecimal("valuelong");
                AttRecordTrimResult attRecordTrimResult = AttRecordTrimResult.with()
                    .attRecordAdjust(attRecordAdjust)
                    .valueAfter(valueUpdate)
                    .valueBefore(orginValue)
                    .attperiodId(perAttPeriodid)
                    .build();
                attRecordTrimResultList.add(attRecordTrimResult);
                attitemSet.add(key);
                // Only the first applicable adjustment is used for a detail; later matching
                // adjustments in currentAdjust are ignored.
                break;
            }
            if (attitemSet.contains(key)) {
                // builtTotalTrim adds the copy and its main object to the output collections and
                // tracks new main ids in attmainMap.
                AttRecordTrimUtil.builtTotalTrim(attmainId, mainDynamicObjectList, detailDynamicObjectList, mainDynamicObjects, attmainMap, deatilAttTotalDy);
            }
        }
        // Assembles the main objects, details and trim records into the returned split model.
        return AttRecordTrimUtil.getAttPeriodSpliteModel(mainDynamicObjectList, detailDynamicObjectList, attRecordTrimResultList);
    }
}
