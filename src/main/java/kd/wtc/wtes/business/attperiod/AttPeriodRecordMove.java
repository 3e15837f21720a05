/*
 * Applies "move" record adjustments to period summary results. For each summary detail an
 * adjustment matches, the adjusted amount is subtracted from that item and added to the
 * adjustment's target item for the same person and period. sumBatch flattens the requested
 * periods, and saveAttTotal gathers detail and main objects from the split models and builds
 * adjustment nodes. setData then checks every detail against every adjustment, keeping running
 * totals keyed by item, person and period pk. dealDetail writes the final totals into existing
 * target details, or creates new target details. The result is a split model of main and detail
 * objects plus one trim record per applied move.
 */
package kd.wtc.wtes.business.attperiod;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.HashSet;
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
import kd.wtc.wtes.business.attperiod.chain.TieAttPeriodContext;
import kd.wtc.wtes.business.model.AttItemSpec;
import kd.wtc.wtes.business.model.AttItemSpecData;
import kd.wtc.wtes.business.model.AttPeriodSpliteModel;
import kd.wtc.wtes.business.model.attrecordadjust.AttRecordAdjust;
import kd.wtc.wtes.business.model.attrecordadjust.AttRecordTrimData;
import kd.wtc.wtes.business.model.attrecordadjust.AttRecordTrimResult;
import kd.wtc.wtes.business.util.AttRecordTrimUtil;
import kd.wtc.wtes.business.util.PeriodContextUtil;

/**
 * 汇总引擎数据调整：记录转移
 */
public class AttPeriodRecordMove extends AbstractAttPeriodSummary implements AttPeriodSummaryService {

    /**
     * Collects the period lists of all requests into one flat list so the adjustments are filtered
     * across the whole batch at once; request order is kept and duplicates are not removed.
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
     * Returns an empty split model when the context has no trim data, no item spec data, or no
     * adjustments of type move for these periods. Otherwise all later steps work on the list
     * returned by copyAttPeriodSpliteModelList, not on the caller's list. Item spec data is
     * required here because builtDeatilMoveToAttTotalDy reads it when it creates target details.
     */
    private AttPeriodSpliteModel saveAttTotal(TieAttPeriodContext tieAttPeriodContext, List<AttPeriodSpliteModel> attPeriodSpliteModelList, List<PerAttPeriod> periods) {
        attPeriodSpliteModelList = PeriodContextUtil.copyAttPeriodSpliteModelList(attPeriodSpliteModelList);
        AttItemSpecData attItemSpecData = tieAttPeriodContext.getAttItemSpecData();
        AttRecordTrimData attRecordTrimData = tieAttPeriodContext.getAttRecordTrimData();
        if (attRecordTrimData == null || attItemSpecData == null) {
            return new AttPeriodSpliteModel(new DynamicObjectCollection(), new DynamicObjectCollection());
        }
        // 筛选当前期间中需要处理的记录
        List<AttRecordAdjust> currentAdjust = attRecordTrimData.getAttRecordAdjust(periods, "move");
        if (WTCCollections.isEmpty(currentAdjust)) {
            return new AttPeriodSpliteModel(new DynamicObjectCollection(), new DynamicObjectCollection());
        }
        List<DynamicObject> deailDynamicObjects = Lists.newArrayListWithExpectedSize(16);
        // dealDetailDynamicObjectList fills deailDynamicObjects from the split models, and the
        // main objects are then looked up from those details, so these two calls must run in this
        // order.
        PeriodContextUtil.dealDetailDynamicObjectList(attPeriodSpliteModelList, deailDynamicObjects);
        List<DynamicObject> mainDynamicObjects = PeriodContextUtil.getMainDysByDetail(deailDynamicObjects, attPeriodSpliteModelList);
        //先构造节点
        AttRecordTrimUtil.geneAdjustNode(tieAttPeriodContext, deailDynamicObjects, attRecordTrimData, mainDynamicObjects, "move", periods);
        // 调整
        TrimResult trimResult = setData(deailDynamicObjects, mainDynamicObjects, tieAttPeriodContext, currentAdjust);
        // 组装
        return AttRecordTrimUtil.getAttPeriodSpliteModel(trimResult.mainDynamicObjectList, trimResult.detailDynamicObjectList, trimResult.attRecordTrimResultList);
    }


    /**
     * Holds the running value per key "itemId&&personId&&periodPk" in itemValueMap, so several
     * adjustments, and moves into an item that is itself adjusted, build on each other. Example:
     * source 8, target 3, a move of 2 gives valueAfter 6 and valueToAfter 5; a second move of 1
     * from the same source starts from 6 and gives 5. Target details are changed in place on the
     * objects in detailMap, which are the output copies once emitted. Source values go to fresh
     * copies, which builtTotalTrim adds to the output collections.
     */
    private TrimResult setData(List<DynamicObject> deailDynamicObjects, List<DynamicObject> mainDynamicObjects, TieAttPeriodContext tieAttPeriodContext, List<AttRecordAdjust> currentAdjust) {
        // 根据调整方案，修改相应的汇总结果
        List<AttRecordTrimResult> attRecordTrimResultList = Lists.newArrayListWithExpectedSize(16);
        // 被调整被转移的项目及人员及周期
        Map<String, Long> attitemMap = Maps.newHashMapWithExpectedSize(16);
        // 为新增自己构造的明细单设置主单id
        Map<Long, Long> attmainMap = Maps.newHashMapWithExpectedSize(mainDynamicObjects.size());
        // 需要修改值的字段
        Map<String, BigDecimal> itemValueMap = Maps.newHashMapWithExpectedSize(deailDynamicObjects.size());
        // 找到之前已经存在的明细数据，作为修改的基础
        Map<String, DynamicObject> detailMap = geneDetailMap(deailDynamicObjects, mainDynamicObjects);
        // Keys whose detail copy has already been added to the output collections.
        Set<String> emittedKeys = new HashSet<>(16);
        // Main objects by id, used by the version-date check; on duplicate ids the first one wins.
        Map<Long, DynamicObject> mainDyMap = mainDynamicObjects.stream().collect(Collectors.toMap(dyn -> dyn.getLong("id"), Function.identity(), (v1, v2) -> v1));
        DynamicObjectCollection mainDynamicObjectList = new DynamicObjectCollection();
        DynamicObjectCollection detailDynamicObjectList = new DynamicObjectCollection();
        for (DynamicObject detailDynamicObject : deailDynamicObjects) {
            Long attitemId = detailDynamicObject.getLong("attitemid");
            Long attmainId = detailDynamicObject.getLong("attmain");
            // A fresh copy is made for every detail before any check; it reaches the output only
            // if its key ends up in itemValueMap.
            DynamicObject deatilAttTotalDy = BusinessDataServiceHelper.newDynamicObject("wtte_atttotaldetail");
            HRDynamicObjectUtils.copy(detailDynamicObject, deatilAttTotalDy);
            Long personId = AttRecordTrimUtil.getPersionId(mainDynamicObjects, attmainId);
            // Details whose main object yields no person are skipped and never adjusted.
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
            // Joins item, person and period pk in the same form geneDetailMap uses, so source and
            // target values meet in detailMap and itemValueMap.
            String key = new StringBuilder(attitemId.toString()).append("&&").append(personId).append("&&").append(attPerAttPeriodpk).toString();
            // Stays empty unless an adjustment is applied; after the loop it holds the targets of
            // all applied adjustments.
            List<String> moveKeys = Lists.newArrayListWithExpectedSize(2);
            for (AttRecordAdjust attRecordAdjust : currentAdjust) {
                //核对调整单的信息
                boolean isAdjust = AttRecordTrimUtil.isAdjust(attRecordAdjust, attitemId, personId, tieAttPeriodContext.getAttPeriodTable(), perAttPeriodid);
                if (!isAdjust) {
                    continue;
                }
                // Adjustments for which checkAttfileVersionByAdjustDate returns true are passed
                // over for this detail.
                Boolean isDataAfterDate = AttRecordTrimUtil.checkAttfileVersionByAdjustDate(tieAttPeriodContext, mainDyMap, attmainId, attRecordAdjust);
                if (isDataAfterDate) {
                    continue;
                }
                //修改考勤项目及结果
                BigDecimal orginValue = AttRecordTrimUtil.getOrginValue(detailDynamicObject, itemValueMap.get(key));
                BigDecimal valueUpdate = attRecordAdjust.getValueUpdate();
                // No lower bound is applied here: a current value of 1 with an update of 2 stores
                // -1.
                BigDecimal valueAfter = orginValue.subtract(valueUpdate);
                deatilAttTotalDy.set("valuelong", valueAfter);
                itemValueMap.put(key, valueAfter);
                //转移
                Long trimMoveItemId = attRecordAdjust.getBemoveItemId();
                String moveKey = new StringBuilder(trimMoveItemId.toString()).append("&&").append(personId).append("&&").append(attPerAttPeriodpk).toString();
                moveKeys.add(moveKey);
                // The target detail (its output copy once emitted), or null when this person and
                // period have no detail for the target item. In that case the value lives only in
                // itemValueMap until dealDetail creates the detail.
                DynamicObject detail = detailMap.get(moveKey);
                BigDecimal valueToBefore = AttRecordTrimUtil.getOrginValue(detail, itemValueMap.get(moveKey));
                // Treats a missing target value as zero, so the move still adds the full amount.
                if (valueToBefore == null) {
                    valueToBefore = BigDecimal.ZERO;
                }
                // 转移加调整单的值
                BigDecimal valueToAfter = valueToBefore.add(valueUpdate);
                if (detail != null) {
                    detail.set("valuelong", valueToAfter);
                }
                itemValueMap.put(moveKey, valueToAfter);
                // Each applied adjustment yields one trim record with the source value before and
                // after and the target value before and after, e.g. 8, 6, 3 and 5 in the example
                // above.
                AttRecordTrimResult attRecordTrimResult = AttRecordTrimResult.with().attRecordAdjust(attRecordAdjust)
                    .valueAfter(valueAfter)
                    .valueBefore(orginValue)
                    .valueToAfter(valueToAfter)
                    .valueToBefore(valueToBefore)
                    .attperiodId(perAttPeriodid)
                    .build();
                attRecordTrimResultList.add(attRecordTrimResult);
            }
            // Emits the copy whenever its key has a running value, which also happens when an
            // earlier detail moved value into this item. builtTotalTrim also records in attmainMap
            // the new main id that the next lines read.
            if (itemValueMap.containsKey(key)) {
                AttRecordTrimUtil.builtTotalTrim(attmainId, mainDynamicObjectList, detailDynamicObjectList, mainDynamicObjects, attmainMap, deatilAttTotalDy);
                detailMap.put(key, deatilAttTotalDy);
                emittedKeys.add(key);
                for (String moveKey : moveKeys) {
                    // Links the target key to the new main id, so dealDetail can attach a target
                    // detail it has to create.
                    attitemMap.put(moveKey, attmainMap.get(attmainId));
                }
            }
        }
        // Existing target details met before any value moved into them are emitted here as copies.
        for (Map.Entry<String, DynamicObject> entry : detailMap.entrySet()) {
            if (itemValueMap.containsKey(entry.getKey()) && !emittedKeys.contains(entry.getKey())) {
                DynamicObject targetCopy = BusinessDataServiceHelper.newDynamicObject("wtte_atttotaldetail");
                HRDynamicObjectUtils.copy(entry.getValue(), targetCopy);
                AttRecordTrimUtil.builtTotalTrim(entry.getValue().getLong("attmain"), mainDynamicObjectList, detailDynamicObjectList, mainDynamicObjects, attmainMap, targetCopy);
                entry.setValue(targetCopy);
            }
        }
        // Runs only after all details are done, so each key carries its final running value.
        dealDetail(itemValueMap, attitemMap, detailMap, detailDynamicObjectList, mainDynamicObjectList, tieAttPeriodContext);
        return new TrimResult(attRecordTrimResultList, detailDynamicObjectList, mainDynamicObjectList);
    }

    /**
     * For every key with a running value, writes the final amount into the existing detail. When
     * no detail exists and attitemMap holds a new main id, it creates a detail instead; keys with
     * neither are dropped. Source keys always have a detail in detailMap, so only move targets can
     * take the creation path.
     */
    private void dealDetail(Map<String, BigDecimal> itemValueMap, Map<String, Long> attitemMap, Map<String, DynamicObject> detailMap, DynamicObjectCollection detailDynamicObjectList, DynamicObjectCollection mainDynamicObjectList, TieAttPeriodContext tieAttPeriodContext) {
        itemValueMap.forEach((key, value) -> {
            DynamicObject detail = detailMap.get(key);
            if (detail == null) {
                Long mainId = attitemMap.get(key);
                if (mainId != null) {
                    builtDeatilMoveToAttTotalDy(tieAttPeriodContext, mainId, key, value, detailDynamicObjectList, mainDynamicObjectList);
                }
            } else {
                detail.set("valuelong", value);
            }
        });
    }


    /**
     * Creates a detail for a move target whose person and period had none. The main object is
     * searched in the output collection, because the id comes from attmainMap. The item id is the
     * first key part, e.g. "101&&55&&900" gives 101, and it is used for both attitemid and
     * attitemvid. The item type comes from the item spec's version, or is null.
     */
    private void builtDeatilMoveToAttTotalDy(TieAttPeriodContext tieAttPeriodContext, Long attmainNewId, String key, BigDecimal valueToAfter, DynamicObjectCollection detailDynamicObjectList, DynamicObjectCollection mainDynamicObjectList) {
        DynamicObject mainDynamicObject = mainDynamicObjectList.stream().filter(ob -> ob.getLong("id") == attmainNewId).findFirst().orElse(null);
        if (mainDynamicObject == null) {
            return;
        }
        String[] keyArray = key.split("&&");
        if (keyArray == null || keyArray.length == 0) {
            return;
        }
        Long trimMoveItemId = Long.parseLong(keyArray[0]);
        AttItemSpecData attItemSpecData = tieAttPeriodContext.getAttItemSpecData();
        DynamicObject deatilMoveToAttTotalDy = BusinessDataServiceHelper.newDynamicObject("wtte_atttotaldetail");
        deatilMoveToAttTotalDy.set("attmain", attmainNewId);
        // The period id is taken from the main object, not from the period pk in the key.
        deatilMoveToAttTotalDy.set("perattperiodid", mainDynamicObject.get("perattperiodid"));
        AttItemSpec attItemSpec = attItemSpecData.getByBid(trimMoveItemId).getBoVersion();
        deatilMoveToAttTotalDy.set("attitemtype", attItemSpec == null ? null : attItemSpec.getItemType());
        deatilMoveToAttTotalDy.set("attitemid", trimMoveItemId);
        deatilMoveToAttTotalDy.set("attitemvid", trimMoveItemId);
        deatilMoveToAttTotalDy.set("valuelong", valueToAfter);
        detailDynamicObjectList.add(deatilMoveToAttTotalDy);
    }

    /**
     * Maps each detail by item, person and period pk, skipping details without a person or main
     * object; when two details share a key, the later one replaces the earlier.
     */
    private Map<String, DynamicObject> geneDetailMap(List<DynamicObject> deailDynamicObjects, List<DynamicObject> mainDynamicObjects) {
        //generate basic data
        Map<String, DynamicObject> detailMap = Maps.newHashMapWithExpectedSize(deailDynamicObjects.size());
        //找到之前已经插了的数据，作为修改的基础
        for (DynamicObject detailDynamicObject : deailDynamicObjects) {
            Long attitemId = detailDynamicObject.getLong("attitemid");
            Long attmainId = detailDynamicObject.getLong("attmain");
            //获取该明细所对应的人员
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
            String key = new StringBuilder(attitemId.toString()).append("&&").append(personId).append("&&").append(attPerAttPeriodpk).toString();
            detailMap.put(key, detailDynamicObject);
        }
        return detailMap;
    }


    /**
     * Carries setData's trim records and output detail and main collections back to saveAttTotal
     * for assembly.
     */
    private static class TrimResult {
        final List<AttRecordTrimResult> attRecordTrimResultList;
        final DynamicObjectCollection detailDynamicObjectList;
        final DynamicObjectCollection mainDynamicObjectList;

        TrimResult(List<AttRecordTrimResult> attRecordTrimResultList, DynamicObjectCollection detailDynamicObjectList, DynamicObjectCollection mainDynamicObjectList) {
            this.attRecordTrimResultList = attRecordTrimResultList;
            this.detailDynamicObjectList = detailDynamicObjectList;
            this.mainDynamicObjectList = mainDynamicObjectList;
        }
    }

}
