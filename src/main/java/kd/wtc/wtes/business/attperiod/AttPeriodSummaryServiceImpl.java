/*
 * Builds attendance total rows for a batch of personal periods. The records of the periods' files
 * are filtered to the requested periods, then grouped by period and attendance item. Each group's
 * valuelong is summed into one detail row, and the detail row is linked to a single header row per
 * period whose id comes from a pre-reserved block. The result pairs the header and detail
 * collections, or is null when no header could be built.
 */
package kd.wtc.wtes.business.attperiod;

import java.time.LocalDate;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DB;
import kd.bos.entity.MainEntityType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.wtc.wtbs.business.report.TieReportKDStrings;
import kd.wtc.wtbs.business.task.trace.Span;
import kd.wtc.wtbs.business.task.trace.TaskTracer;
import kd.wtc.wtbs.common.model.period.PerAttPeriod;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtes.business.attperiod.chain.TieAttPeriodContext;
import kd.wtc.wtes.business.model.AttFileModel;
import kd.wtc.wtes.business.model.AttItemSpec;
import kd.wtc.wtes.business.model.AttItemSpecData;
import kd.wtc.wtes.business.model.AttPeriodSpliteModel;
import kd.wtc.wtes.business.model.AttPeriodTable;
import kd.wtc.wtes.business.util.PeriodContextUtil;

public class AttPeriodSummaryServiceImpl extends AbstractAttPeriodSummary implements AttPeriodSummaryService {

    private final static Log LOG = LogFactory.getLog(AttPeriodSummaryServiceImpl.class);
    private static final String VALUELONG = "valuelong";
    private static final String STR_VERSION = "versionid";
    /**
     * Joins period id and item id into group keys, such as "P1&&7", which are later split back to
     * recover the period id.
     */
    private static final String APPEND = "&&";

    @Override
    public AttPeriodSpliteModel sumBatch(TieAttPeriodContext tieAttPeriodContext,
                                         List<AttPeriodSummaryRequest> attPeriodSummaryRequestList, List<AttPeriodSpliteModel> attPeriodSpliteModelList) {
        // Delegates to saveAttTotal; the result may be null when no header row was produced.
        return saveAttTotal(tieAttPeriodContext, attPeriodSummaryRequestList);
    }

    /**
     * 生成考勤汇总结果
     * @param tieAttPeriodContext
     */
    private AttPeriodSpliteModel saveAttTotal(TieAttPeriodContext tieAttPeriodContext,List<AttPeriodSummaryRequest> attPeriodSummaryRequestList) {
        if(LOG.isDebugEnabled()) {
            LOG.debug("AttPeriodSummaryServiceImpl_beigin_version_{}", tieAttPeriodContext.getVersion());
        }
        // Merges the periods of all requests, so one record query covers the whole batch.
        List<PerAttPeriod> periods = attPeriodSummaryRequestList.stream().map(AttPeriodSummaryRequest::getPerAttPeriods)
                .flatMap(Collection::stream).collect(Collectors.toList());
        List<DynamicObject> recordList = getPeriodRecordDys(periods,tieAttPeriodContext);
       AttPeriodSpliteModel attPeriodSpliteModel = groupAndTransToDy(tieAttPeriodContext, recordList);
        // A null result means no header row could be built for any period, so the bury-point
        // logging is skipped.
        if (attPeriodSpliteModel == null) {
            LOG.warn("AttPeriodSummaryServiceImpl_not_find_date_attFileBoIds{}",periods);
        }else{
            // 记录多期间打点日志信息
            PeriodBuryPointService.getInstance().dealPeriodBuryPoint(tieAttPeriodContext, attPeriodSpliteModel, periods);
        }
        return attPeriodSpliteModel;
    }

    /**
     *  分组数据与转动态实体
     * @param tieAttPeriodContext 上下文
     * @param recordList  相应的考勤记录数
     */
    private AttPeriodSpliteModel groupAndTransToDy(TieAttPeriodContext tieAttPeriodContext, List<DynamicObject> recordList) {
        // 聚合假期汇总 这样就避免需要挨个去做唯一性判定了
        Map<String, Double> sumMap = recordList.stream().collect(Collectors.groupingBy(dy -> dy.getString("attmain.attperattperiodid")+APPEND+dy.getString("attitemid"),
                Collectors.summingDouble(dy -> dy.getBigDecimal(VALUELONG).doubleValue())));
        // Uses the same key as sumMap and keeps, per key, the record with the largest attitemvid.
        // The item id and version of that record go on the detail row. For example, records for P1
        // and item 7 with valuelong 2.5 and 1.5 sum to 4.0 under "P1&&7".
        Map<String, Optional<DynamicObject>> attItemMap = recordList.stream().collect(Collectors.groupingBy(dy -> dy.getString("attmain.attperattperiodid")+APPEND+dy.getString("attitemid"),
                Collectors.maxBy(Comparator.comparingLong(dy -> dy.getLong("attitemvid")))));
        AttPeriodTable attPeriodTable = tieAttPeriodContext.getAttPeriodTable();
        // Periods are looked up in the context's period table, not in the requests, so a requested
        // period missing from the table produces no rows.
        Map<String,PerAttPeriod> perPeriodMap = getPerAttPeriodMap(attPeriodTable);
        Map<String,Long> mainPerattperiodIdMap = Maps.newHashMapWithExpectedSize(16);
        DynamicObjectCollection mainDynamicObjects = new DynamicObjectCollection();
        DynamicObjectCollection detailDynamicObjects = new DynamicObjectCollection();
        // Reserves one id per period-item key, while headers are made one per period. The count of
        // distinct periods never exceeds the number of keys, so genLongIds[num] stays in range.
        // For example, keys P1&&7, P1&&8 and P2&&7 reserve three ids and use two.
        long[] genLongIds = DB.genLongIds("wtte_atttotalbase", sumMap.size());
        int num = 0;
        MainEntityType mainEntityType = MetadataServiceHelper.getDataEntityType("wtte_atttotalbase");
        // The span is closed by try-with-resources even if the loop throws.
        try(Span initSpan = TaskTracer.newSpan(TieReportKDStrings.ATTPERIODSUMMARYSERVICEIMPL.loadKDString())) {
            for (Map.Entry<String, Double> entry : sumMap.entrySet()) {
                // Index 0 of the split key is the per-period id used throughout this loop.
                String perPeriodId = entry.getKey().split(APPEND)[0];
                PerAttPeriod perAttPeriod = perPeriodMap.get(perPeriodId);
                try{
                    if (perAttPeriod == null) {
                        LOG.warn("AttPeriodSummaryServiceImpl_not_find_perAttPeriod_{}", perPeriodId);
                        continue;
                    }
                    AttFileModel attFileModel = tieAttPeriodContext.getAttFileModelById(perAttPeriod.getEmployeeId(), perAttPeriod.getFileId());
                    if (attFileModel == null) {
                        LOG.warn("AttPeriodSummaryServiceImpl_not_find_attFileId={},attFileMap={}", perAttPeriod.getFileId(), perAttPeriod.getEmployeeId());
                        continue;
                    }
                    // 获取期间的结束日期
                    LocalDate endDate = tieAttPeriodContext.getPeriodData(perAttPeriod, attFileModel);
                    // The first key seen for a period creates its header row and records the
                    // header's id. Later keys for the same period reuse that id. HashMap iteration
                    // order decides which key comes first.
                    if(null == mainPerattperiodIdMap.get(perPeriodId)){
                        DynamicObject baseAttTotalDy = PeriodContextUtil.getBaseAttTotalData(tieAttPeriodContext, perAttPeriod, attFileModel, mainEntityType);
                        long id = genLongIds[num];
                        baseAttTotalDy.set("id", id);
                        mainDynamicObjects.add(baseAttTotalDy);
                        mainPerattperiodIdMap.put(perPeriodId,id);
                        num++;
                    }
                    // Each key yields exactly one detail row, linked to its period's header id.
                    DynamicObject deatilAttTotalDy = getDeatilAttTotalData(mainPerattperiodIdMap.get(perPeriodId) ,entry, perAttPeriod, attItemMap, tieAttPeriodContext,endDate);
                    detailDynamicObjects.add(deatilAttTotalDy);

                } catch (Exception e) {
                    // A failure affects only the current key: its detail row is dropped, any
                    // header already added for it stays, and the loop goes on.
                    initSpan.debug("AttPeriodSummaryServiceImpl_error_perPeriodId", perAttPeriod);
                    if (null != perAttPeriod) {
                        initSpan.debug("AttPeriodSummaryServiceImpl_error_personId", perAttPeriod.getEmployeeId());

                        LOG.warn("AttPeriodSummaryServiceImpl_error_getPersonId_{}", perAttPeriod.getEmployeeId());
                    }
                    LOG.warn("AttPeriodSummaryServiceImpl_error_", e);
                    LOG.warn("AttPeriodSummaryServiceImpl_error_perPeriodId_{}", perPeriodId);
                }

            }
        }
        // Detail rows exist only alongside a header, so an empty header list means nothing usable
        // was built.
        if (mainDynamicObjects.isEmpty()) {
            LOG.warn("AttPeriodSummaryServiceImpl_not_find_data_version={},period={},recordList.size={}", tieAttPeriodContext.getVersion(), sumMap.keySet(),recordList.size());
            return null;
        }
        return new AttPeriodSpliteModel(mainDynamicObjects, detailDynamicObjects);
    }

    /**
     * 获取 perattperiodId 到per的映射
     * @param attPeriodTable
     * @return
     */
    public Map<String, PerAttPeriod> getPerAttPeriodMap(AttPeriodTable attPeriodTable) {
        // Flattens the table's period lists into an id map. A later period with the same id
        // overwrites an earlier one, whereas the interface helper keeps the first.
        Map<Long,List<PerAttPeriod>> periodMap = attPeriodTable.getPerAttPeriodMap();
        // The capacity is sized from the number of outer keys, which is only an initial size.
        Map<String, PerAttPeriod> perPeriodMap = Maps.newHashMapWithExpectedSize(periodMap.size());
        for(Map.Entry<Long,List<PerAttPeriod>> entry : periodMap.entrySet()){
            for(PerAttPeriod perAttPeriod: entry.getValue()){
                perPeriodMap.put(perAttPeriod.getId(), perAttPeriod);
            }
        }
        return perPeriodMap;
    }

    /**
     * 获取明细级的数据
     * @param entry
     * @param perAttPeriod
     * @param attItemMap
     * @param tieAttPeriodContext
     * @return
     */
    private DynamicObject getDeatilAttTotalData(Object attMainId ,Map.Entry<String, Double> entry, PerAttPeriod perAttPeriod, Map<String, Optional<DynamicObject>> attItemMap,
                                                TieAttPeriodContext tieAttPeriodContext,LocalDate endDate) {
        // Creates a detail row holding the summed value as a double, so decimal values pass
        // through double arithmetic.
        DynamicObject resDyn = BusinessDataServiceHelper.newDynamicObject("wtte_atttotaldetail");
        resDyn.set("attmain", attMainId);
        resDyn.set("valuelong", entry.getValue());
        // Stores getAttPeriodId, whereas grouping used getId.
        resDyn.set("perattperiodid", perAttPeriod.getAttPeriodId());
        Optional<DynamicObject> optional = attItemMap.get(entry.getKey());
        // Both maps group the same records by the same key, so the Optional is present for every
        // key that comes from sumMap.
        DynamicObject attItem = optional.isPresent()? optional.get():null;
        if (attItem != null) {
            // 考勤项目类型：原子项:0，复合项:1
            AttItemSpecData attItemSpecData = tieAttPeriodContext.getAttItemSpecData();
            // The item spec is resolved as of the period's end date. If no spec is found,
            // attitemtype is left unset, while the item id and version are still written.
            AttItemSpec attItemSpec = attItemSpecData.getByBidAndDate(attItem.getLong("attitemid"), endDate);
            if (attItemSpec != null) {
                resDyn.set("attitemtype", attItemSpec.isOriginalItem()?"0":"1");
            }
            resDyn.set("attitemid", attItem.getLong("attitemid"));
            resDyn.set("attitemvid", attItem.getLong("attitemvid"));
        }
        return resDyn;
    }
}
