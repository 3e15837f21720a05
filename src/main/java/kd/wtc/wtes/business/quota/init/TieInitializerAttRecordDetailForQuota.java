/*
 * Loads stored attendance record details for the quota calculation and indexes them two ways: by
 * employee, date and attendance item, and by attendance file, date and item. doInit works out the
 * date range from the holder's cycle dates or the request's dates, gathers the file ids of all
 * subjects, and walks that range in windows of several months. For each window,
 * getAttRecordDetailTable reads the matching record headers, and selectBatchData and getDetails
 * then fetch their detail rows in batches of header ids. Every detail is copied into both maps,
 * which doInit creates and passes down, so all windows fill the same two maps.
 */
package kd.wtc.wtes.business.quota.init;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.util.MapUtils;
import kd.wtc.wtes.business.model.attcaltask.AttPersonRange;
import kd.wtc.wtes.business.model.attrecord.AttRecordDetailSingle;
import kd.wtc.wtes.business.model.attrecord.AttRecordDetailTable;
import kd.wtc.wtes.business.model.rlqt.AttRecordDetailHolder;

/**
 * 考勤记录明细初始化
 */
public class TieInitializerAttRecordDetailForQuota {

    private static final Log LOG = LogFactory.getLog(TieInitializerAttRecordDetailForQuota.class);

    /**
     * Largest number of header ids in one detail query's "in" filter, 450,000; selectBatchData
     * splits longer id lists into rounds of this size.
     */
    private static final int QUERY_MAX = 45 * 10000;

    /**
     * Attendance item ids that the detail query is limited to; an empty set, or a set holding only
     * 0, makes doInit return empty tables without querying.
     */
    private Set<Long> attItems;

    private AttRecordDetailHolder holder;

    private QuotaInitParamRequest initRequest;

    /**
     * The implicit constructor leaves all three fields null, and doInit dereferences initRequest
     * with no check, so instances need the values this factory sets.
     */
    public static TieInitializerAttRecordDetailForQuota of(Set<Long> attItems, AttRecordDetailHolder holder, QuotaInitParamRequest initRequest) {
        TieInitializerAttRecordDetailForQuota init = new TieInitializerAttRecordDetailForQuota();
        init.attItems = attItems;
        init.holder = holder;
        init.initRequest = initRequest;
        return init;
    }

    /**
     * Columns read from each detail row in getDetails and converted by rowToSingle; attmain.id
     * ties a detail to its record header.
     */
    private static final String[] SELECTS = {
            "attmain.id",
            "attitemid.id",
            "owndate",
            "attitemvid.id",
            "value",
            "valuesecond",
            "valuelong",
            "valuestring",
            "attitemvid.unit",
            "attitemvid.datatype"
    };

    /**
     * @return {@link AttRecordDetailTable}
     */
    public AttRecordDetailTable doInit() {
        // Every early return below gives a table over two empty maps, never null; this first one
        // depends only on the call-by marker, before holder or items are checked.
        String callBy = (String) initRequest.getExtAttribute("KEY_CALL_BY");
        if ("CALL_BY_MS_FOR_INSERT_QT_DETAIL".equals(callBy)) {
            //补录假期明细，无需初始化以下参数
            return new AttRecordDetailTable(
                Collections.emptyMap(), Collections.emptyMap());
        }
        if (null == holder
                || WTCCollections.isEmpty(holder.getCycSetMap())
                || WTCCollections.isEmpty(attItems)) {
            return new AttRecordDetailTable(
                    Collections.emptyMap(), Collections.emptyMap());
        }
        if (attItems.size() == 1 && attItems.contains(0L)) {
            //仅包含id为0的考勤项目时无需查询
            return new AttRecordDetailTable(
                    Collections.emptyMap(), Collections.emptyMap());
        }
        LOG.debug("TieInitializerAttRecordDetailForQuota_version_{}_attItems_{}", initRequest.getRequest().getVersion(), attItems);
        // The holder's cycle bounds take priority, and each bound falls back to the request's date
        // on its own, so a range may mix one of each.
        Date cycMinDate = holder.getCycMinDate();
        if (null == cycMinDate) {
            cycMinDate = WTCDateUtils.toDate(initRequest.getStartDate());
        }
        Date cycMaxDate = holder.getCycMaxDate();
        if (null == cycMaxDate) {
            cycMaxDate = WTCDateUtils.toDate(initRequest.getEndDate());
        }
        if (null == cycMinDate || null == cycMaxDate) {//日期范围为空 直接返回
            return new AttRecordDetailTable(
                    Collections.emptyMap(), Collections.emptyMap());
        }
        List<AttPersonRange> attPersonRanges = initRequest.getAttSubjects();
        Set<Long> attFileBoIds = new HashSet<>();
        for (AttPersonRange attPersonRange:attPersonRanges){
            attFileBoIds.addAll(attPersonRange.getAllFileBoIdList());
        }
        Map<Long, Map<LocalDate, Map<Long, AttRecordDetailSingle>>> attRecordDetailTableMap =
                Maps.newHashMapWithExpectedSize(attFileBoIds.size() * 2);
        // Holds the same details as the employee-keyed map above, but keyed by attendance file id;
        // both maps receive the very same AttRecordDetailSingle objects.
        Map<Long, Map<LocalDate, Map<Long, AttRecordDetailSingle>>> attRecordDetailTableMapByBid =
                Maps.newHashMapWithExpectedSize(attItems.size() * 2);
        //按月数分批查询日期范围
        int batchQueryMonth = WTCAppContextHelper.getWTCParams().getIntValue("kd.wtc.wtes.qt.inIt.queryOneDateRangeSize", 12);
        // currDate moves forward by batchQueryMonth months per window and is never reset. For
        // example, with 12 and a start in the middle of month M, the first window runs from that
        // day to the end of month M+12, and the next runs from the first of M+13 to the end of
        // M+24, each cut at cycMaxDate.
        Calendar currDate = Calendar.getInstance();
        currDate.setTime(cycMinDate);
        Date endQuery = cycMinDate;
        // The test includes cycMaxDate, so when cycMinDate and cycMaxDate are the same instant one
        // window covering that day is queried; after the last window endQuery lies past cycMaxDate
        // and the loop ends.
        while (endQuery.getTime() <= cycMaxDate.getTime()) {
            // Only the first window can start mid-month, because later ones start the day after a
            // month end; taking the later date keeps it from starting before cycMinDate.
            Date beginQuery = WTCDateUtils.getMaxDate(WTCDateUtils.getBeginDayOfMonth(endQuery), cycMinDate);
            currDate.add(Calendar.MONTH, batchQueryMonth);
            Date endDayOfMonth = WTCDateUtils.getEndDayOfMonth(currDate.getTime());
            endQuery = WTCDateUtils.getMinDate(cycMaxDate, endDayOfMonth);
            getAttRecordDetailTable(beginQuery, endQuery, attFileBoIds, attRecordDetailTableMap,attRecordDetailTableMapByBid);
            // The next window starts one day after this one ends, so windows do not overlap and no
            // day's details are read twice.
            endQuery = WTCDateUtils.addDays(endQuery, 1);
        }
        return new AttRecordDetailTable(attRecordDetailTableMap, attRecordDetailTableMapByBid);
    }
    /**
     * Adds to the two maps the details of headers whose own date lies in the window and whose file
     * is in attFileBoIds; here cycMinDate and cycMaxDate are the window bounds, not the whole
     * range.
     */
    private void getAttRecordDetailTable(Date cycMinDate, Date cycMaxDate, Set<Long> attFileBoIds,
            Map<Long, Map<LocalDate, Map<Long, AttRecordDetailSingle>>> attRecordDetailTableMap,
            Map<Long, Map<LocalDate, Map<Long, AttRecordDetailSingle>>> attRecordDetailTableMapByBid){
        LOG.info("TieInitializerAttRecordDetailForQuota_version_{}_begin_{}_end_{}", initRequest.getRequest().getVersion(),cycMinDate,cycMaxDate);
        HRBaseServiceHelper baseHelper = new HRBaseServiceHelper("wtte_attrecordbase");
        QFilter[] qFilters = new QFilter[3];
        qFilters[0] = new QFilter("owndate",">=",cycMinDate);
        qFilters[1] = new QFilter("owndate","<=",cycMaxDate);
        qFilters[2] = new QFilter("attfileid", "in", attFileBoIds);
        // 考勤记录基础数据
        String selectStr = "id,employeeid.id,perattperiodid.id,attfileid";
        Map<Long, Map<String,Long>> baseMap = Maps.newHashMapWithExpectedSize(30);
        try (DataSet baseDys = baseHelper.queryDataSet("TieInitializerAttRecordDetailForQuota.doInit", selectStr, qFilters)) {
            // With no header in this window no detail can match, so the detail query is skipped
            // and this window adds nothing.
            if (null == baseDys || baseDys.isEmpty()) {
                return;
            }
            while (baseDys.hasNext()) {
                Row row = baseDys.next();
                Map<String,Long> rowMap =  Maps.newHashMapWithExpectedSize(5);
                rowMap.put("attfileid",row.getLong("attfileid"));
                rowMap.put("employeeid.id",row.getLong("employeeid.id"));
                rowMap.put("perattperiodid.id",row.getLong("perattperiodid.id"));
                baseMap.put(row.getLong("id"), rowMap);
            }
        }
        LOG.warn("TieInitializerAttRecordDetailForQuota_version_{}_attitem.size_{}_baseIds_{}",
                initRequest.getRequest().getVersion(),attItems.size(),baseMap.size());
        // A fresh list is passed because selectBatchData clears ranges of the list it is given,
        // which leaves baseMap's key set untouched.
        List<AttRecordDetailSingle> singleList = selectBatchData(new ArrayList<>(baseMap.keySet()),cycMinDate,cycMaxDate);
        LOG.warn("TieInitializerAttRecordDetailForQuota_version_{}_singleList_{}",
                initRequest.getRequest().getVersion(),singleList.size());
        for (AttRecordDetailSingle detailSingle : singleList) {
            Long baseId = detailSingle.getAttMainId();//考勤基础数据id
            Long attItemId = detailSingle.getAttItemId();//考勤项目id
            Map<String, Long> baseDy = baseMap.get(baseId);
            if (null != baseDy) {//存在考勤基础数据中才认为是有效数据
                Long bid = baseDy.get("attfileid");//考勤档案id
                Long attPersonId = baseDy.get("employeeid.id");//人员id
                LocalDate ownDate = WTCDateUtils.toLocalDate(detailSingle.getOwnDate());//考勤日期
                // Inner maps are fetched or created, filled and then put back, so the first detail
                // for an employee, file or date creates its maps and later ones reuse them; a
                // later detail for the same item on the same date overwrites the earlier one.
                Map<LocalDate, Map<Long, AttRecordDetailSingle>> dateMap = attRecordDetailTableMap.get(attPersonId);
                Map<LocalDate, Map<Long, AttRecordDetailSingle>> dateByBoIdMap = attRecordDetailTableMapByBid.get(bid);
                if (MapUtils.isEmpty(dateMap)) {
                    dateMap = new HashMap<>(4);
                }
                Map<Long, AttRecordDetailSingle> map = dateMap.get(ownDate);
                if (MapUtils.isEmpty(map)) {
                    map = new HashMap<>(4);
                }
                if (MapUtils.isEmpty(dateByBoIdMap)) {
                    dateByBoIdMap = new HashMap<>(4);
                }
                Map<Long, AttRecordDetailSingle> mapByBoId = dateByBoIdMap.get(ownDate);
                if (MapUtils.isEmpty(mapByBoId)) {
                    mapByBoId = new HashMap<>(4);
                }
                // A new object is stored in place of detailSingle, carrying the employee and
                // period ids from the header; the header id and own date are not copied and
                // survive only as map keys.
                AttRecordDetailSingle single = new AttRecordDetailSingle();
                single.setAttPersonId(attPersonId);
                single.setAttItemId(detailSingle.getAttItemId());
                single.setAttItemFid(detailSingle.getAttItemFid());
                single.setValue(detailSingle.getValue());
                single.setValueSecond(detailSingle.getValueSecond());
                single.setValueLong(detailSingle.getValueLong());
                single.setValueString(detailSingle.getValueString());
                single.setPerAttPeriodId(baseDy.get("perattperiodid.id"));
                single.setDateType(detailSingle.getDateType());

                map.put(attItemId, single);
                dateMap.put(ownDate, map);

                mapByBoId.put(attItemId, single);
                dateByBoIdMap.put(ownDate, mapByBoId);
                // 以人与日期维度构造考勤记录明细表
                attRecordDetailTableMap.put(attPersonId, dateMap);
                attRecordDetailTableMapByBid.put(bid, dateByBoIdMap);
            }
        }
    }

    /**
     * Reads the detail rows for one batch of header ids inside the window, limited to the items in
     * attItems, and converts them in query order.
     */
    private List<AttRecordDetailSingle> getDetails(List<Long> baseIds,Date startDate,Date endDate) {
        List<AttRecordDetailSingle> detailDys = Lists.newArrayListWithExpectedSize(baseIds.size() * 4);
        // 考勤记录明细 detail表
        HRBaseServiceHelper detailHelper = new HRBaseServiceHelper("wtte_attrecorddetail");
        QFilter[] qFilters = new QFilter[4];
        qFilters[0] = new QFilter("owndate", ">=", startDate);
        qFilters[1] = new QFilter("owndate", "<=", endDate);
        qFilters[2] = new QFilter("attitemid", "in", attItems);
        qFilters[3] = new QFilter("attmain.id", "in", baseIds);


        DynamicObject[] dynamicObjects = detailHelper.query(String.join(",",SELECTS),qFilters);
        for (DynamicObject dyn:dynamicObjects){
            AttRecordDetailSingle single =  rowToSingle(dyn);
            detailDys.add(single);
        }
        LOG.debug("TieInitCycleSetForQuota_init_version＿{}_size_{}", initRequest.getRequest().getVersion(), detailDys.size());
        return detailDys;
    }

    private AttRecordDetailSingle rowToSingle(DynamicObject dyn) {
        AttRecordDetailSingle single = new AttRecordDetailSingle();
        single.setAttMainId(dyn.getLong("attmain.id"));
        single.setAttItemId(dyn.getLong("attitemid.id"));
        single.setOwnDate(dyn.getDate("owndate"));
        single.setAttItemFid(dyn.getLong("attitemvid.id"));
        single.setValue(dyn.getBigDecimal("value"));
        single.setValueSecond(dyn.getBigDecimal("valuesecond"));
        single.setValueLong(dyn.getBigDecimal("valuelong"));
        single.setValueString(dyn.getString("valuestring"));
        single.setDateType(dyn.getString("attitemvid.datatype"));
        return single;
    }

    /**
     * delCount is the ceiling of size over QUERY_MAX. For 1,000,000 ids it is 2 with a remainder
     * of 100,000, so there are 3 rounds of 450,000, 450,000 and 100,000. An empty list gives 0
     * rounds and an empty result.
     */
    public List<AttRecordDetailSingle> selectBatchData(List<Long> dataList,Date startDate,Date endDate) {
        Integer size = dataList.size();//要批量处理的数据数量
        int delCount = size / QUERY_MAX;
        if (size % QUERY_MAX != 0) {
            delCount++;
        }
        List<AttRecordDetailSingle> detailDys = Lists.newArrayListWithExpectedSize(dataList.size() * 4);
        for (int i = 0; i < delCount; i++) {
            List<Long> copyList = Lists.newArrayListWithExpectedSize(QUERY_MAX);
            // Every round reads from index 0, so the earlier rounds rely on clearing their leading
            // range to bring the next ids to the front; the last round takes everything still
            // left.
            if (i == delCount - 1) {
                copyList.addAll(WTCCollections.subList(dataList, 0, dataList.size()));
            } else {
                copyList.addAll(WTCCollections.subList(dataList, 0, QUERY_MAX));
                WTCCollections.subList(dataList,0,QUERY_MAX).clear();
            }
            detailDys.addAll(getDetails(copyList,startDate,endDate));
        }
        return detailDys;
    }
}
