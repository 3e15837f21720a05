/*
 * Loads summary-type attendance detail entries for a batch of person attendance periods and caches
 * them, as one list and grouped by attendance file. prepareQueryParams must run first: it collects
 * the period ids, file ids and employee ids and derives the owndate range from the period ids. The
 * first getSumAttRecords call then runs prepareSumAttRecord, which queries the main records by
 * file and date and loads their entries page by page. Each kept entry has its attmain property
 * replaced by its full main record. Later calls return the cached result.
 */
package kd.wtc.wtes.business.attperiod;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.algo.Field;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.xdb.temptable.pk.PKTempTableHint;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.history.service.WTCHisServiceHelper;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.model.period.PerAttPeriod;
import kd.wtc.wtbs.common.util.Tuple;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtes.business.model.AttPeriodTable;
import kd.wtc.wtes.business.util.WtesHRBaseTimeWatchUtil;
import kd.wtc.wtes.common.lang.WtesBizException;

/**
 * 初始化、读取月统计存储的detail分录
 */
public class SummaryDataProvider {

    private static final Log LOG = LogFactory.getLog(SummaryDataProvider.class);

    /**
     * Item type codes; only the two sum codes are used, in getSumAttItemIdSet, to choose which
     * items' entries are loaded.
     */
    private static final String ATTITEM_TYPE_DETAIL = "1";
    private static final String ATTITEM_TYPE_DETAIL_SUM = "2";
    private static final String ATTITEM_TYPE_SUM = "3";
    private static final String[] SELECTS = new String[]{
            "attmain.id", "attmain.employeeid", "attmain.attperattperiodid", "attmain.attperattperiodpk", "attmain.perattperiodid", "attmain.orgid",
            "attitemtype", "attitemid", "valuelong", "attmain.perperiodbegindate", "attmain.perperiodenddate",
            "attitemvid", "owndate",
            "attmain.jobvid", "attmain.companyvid", "attmain.departmentvid", "attmain.positionvid", "attmain.affiliateadminorgvid", "attmain.reckoner",
            "attmain.attfileid", "attmain.attfilevid"
    };

    /**
     * The main-record columns of SELECTS with the prefix removed, e.g. "attmain.employeeid"
     * becomes "employeeid", so they can be read straight from the main entity.
     */
    private static final String MAIN_SEL_PROPS = Arrays.stream(SELECTS)
            .filter(field -> field.startsWith("attmain."))
            .map(field -> field.replaceFirst("attmain.", ""))
            .collect(Collectors.joining(","));

    /**
     * The detail columns plus "attmain", which carries the main-record id that queryDetailDys uses
     * to join each entry to its loaded main record.
     */
    private static final String DETAIL_SEL_PROPS = "attmain," + Arrays.stream(SELECTS)
            .filter(field -> !field.startsWith("attmain."))
            .collect(Collectors.joining(","));

    /**
     * Detail entity helper, created through WtesHRBaseTimeWatchUtil under a key made of this class
     * name and the entity name.
     */
    private final HRBaseServiceHelper attDetailRecordService = WtesHRBaseTimeWatchUtil.create(
            SummaryDataProvider.class.getName() + "." + "wtte_attrecorddetail",
            "wtte_attrecorddetail");

    /**
     * Main-record entity helper, created the same way as the detail helper above.
     */
    private final HRBaseServiceHelper attRecordService = WtesHRBaseTimeWatchUtil.create(
            SummaryDataProvider.class.getName() + "." + "wtte_attrecordbase",
            "wtte_attrecordbase");


    // 每次查询分录时，单页包含的月统计主表记录数
    private final int QUERY_PAGE_SIZE = WTCAppContextHelper.getWTCParams()
            .getInteger("kd.wtc.wtes.tie.daydetail.querysize", 900);

    // query时，使用临时表的场景的，切换为临时表的阀值，默认0
    private final int TMP_TABLE_SIZE = WTCAppContextHelper.getWTCParams()
            .getInteger("kd.wtc.wtes.tie.daydetail.tmptable.size", 0);

    /**
     * 月统计
     */
    private List<DynamicObject> sumAttRecords;
    /**
     * The same entries as sumAttRecords, keyed by the attfileid of each entry's main record; files
     * with no entries have no key.
     */
    private Map<Long, List<DynamicObject>> attFileSumRecords;
    /**
     * Set only after queryAttRecord returns, so a failed load leaves it false and the next getter
     * call queries again.
     */
    private boolean hasInit = false;

    /**
     * 人员考勤期间
     */
    private Set<String> personAttPeriods;

    /**
     * 人员档案
     */
    private Set<Long> fileBoids;

    /**
     * 员工
     */
    private Set<Long> personIds;

    /**
     * 月统计的查询区间
     */
    private Date attRecordStartDate;
    private Date attRecordEndDate;

    /**
     * 人员考勤期间的范围
     */
    private LocalDate personStartDate;
    /**
     * Taken from the AttPeriodTable's minimum begin and maximum end dates.
     */
    private LocalDate personEndDate;

    /**
     * Reads the third and fourth "_" segments of each id as yyyy-MM-dd dates and returns the
     * earliest and the latest. For two ids covering P1..P2 and P3..P4, with P1 earliest and P4
     * latest, the result is (P1, P4).
     */
    private Tuple<Date, Date> getStartAndEndDate(Set<String> periodSets) {
        if (LOG.isDebugEnabled()) {
            LOG.debug("getStartAndEndDate periodSets.size={}", periodSets.size());
        }
        // 日期取值，去重
        Set<String> dateSet = new HashSet<>(2);

        // id以 _ 分隔，第3、4段为开始日期与结束日期
        for (String attPeriodId : periodSets) {
            String[] periodArr = attPeriodId.split("_");
            // Ids with fewer than four segments are skipped without error; only when every id is
            // skipped does the exception below fire.
            if (periodArr.length >= 4) {
                String startDateStr = periodArr[2];
                String endDateStr = periodArr[3];

                dateSet.add(startDateStr);
                dateSet.add(endDateStr);
            }
        }

        // An empty periodSets list also ends up here, so an empty batch throws.
        if (dateSet.size() == 0) {
            // 脏数据
            throw new WtesBizException("personattperiod is empty or data format bad.");
        }
        List<String> dateStrList = new ArrayList<>(dateSet);
        List<Date> dates = dateStrList.stream()
                .map(s -> {
                    // Any segment that does not parse as yyyy-MM-dd fails the whole batch instead
                    // of being skipped.
                    Date date = WTCDateUtils.str2Date(s, "yyyy-MM-dd");
                    if (date == null) {
                        // 脏数据
                        throw new WtesBizException("personattperiod bad date format: " + s);
                    }
                    return date;
                })
                .sorted(Comparator.comparingLong(Date::getTime))
                .collect(Collectors.toList());

        return new Tuple(dates.get(0), dates.get(dates.size() - 1));
    }

    /**
     * Must be called before any query or getter, because those read the fields set here. Each call
     * replaces the sets, but a load that has already been cached is not reset.
     */
    public void prepareQueryParams(AttPeriodTable attPeriodTable,
                                   List<PerAttPeriod> attPeriodList) {

        if (LOG.isDebugEnabled()) {
            LOG.debug("prepareQueryParams start, attPeriodList.size: {}", attPeriodList.size());
        }

        fileBoids = new HashSet<>(attPeriodList.size());
        personIds = new HashSet<>(attPeriodList.size());
        personAttPeriods = new HashSet<>(attPeriodList.size());

        // Duplicates collapse in the sets, so one file with several periods is queried once.
        for (PerAttPeriod perAttPeriod : attPeriodList) {
            personAttPeriods.add(perAttPeriod.getId());
            fileBoids.add(perAttPeriod.getFileBoId());
            personIds.add(perAttPeriod.getEmployeeId());
        }

        // The record date range comes from the period id strings, not from the table's dates, and
        // the call throws if attPeriodList is empty.
        Tuple<Date, Date> startAndEndDate = getStartAndEndDate(personAttPeriods);
        attRecordStartDate = startAndEndDate.getKey();
        attRecordEndDate = startAndEndDate.getValue();

        personStartDate = attPeriodTable.getMinAttPeriodBeginDate();
        personEndDate = attPeriodTable.getMaxAttPeriodEndDate();

        if (LOG.isDebugEnabled()) {
            LOG.debug("prepareQueryParams attRecordStartDate: {}, attRecordEndDate: {}, personStartDate: {}, personEndDate:{}",
                    attRecordStartDate, attRecordEndDate, personStartDate, personEndDate);
        }
    }

    /**
     * Runs one main query for all files, then splits the main records into pages of
     * QUERY_PAGE_SIZE and runs one detail query per page. The results are concatenated in page
     * order.
     */
    public List<DynamicObject> queryAttRecord() {
        if (LOG.isDebugEnabled()) {
            LOG.debug("queryAttRecord.start.fileBoids.size:{}", fileBoids.size());
        }


        // 先查询主表，再分页查询分录

        QFilter[] mainQFilters = new QFilter[]{
                new QFilter("attfileid", "in", fileBoids),
                new QFilter("owndate", ">=", attRecordStartDate),
                new QFilter("owndate", "<=", attRecordEndDate)
        };
        // 按档案与日期范围查询月统计主表
        DynamicObject[] attMainDys = this.attRecordService.queryOriginalArray(
                MAIN_SEL_PROPS, mainQFilters);

        if (LOG.isDebugEnabled()) {
            LOG.debug("queryAttRecord.end.attMainDys.size:{}", attMainDys.length);
        }

        // Capacity is only an estimate of about 15 entries per file.
        List<DynamicObject> list = Lists.newArrayListWithExpectedSize(fileBoids.size() * 15);
        List<List<DynamicObject>> attMainDysList = new ArrayList<>(attMainDys.length / QUERY_PAGE_SIZE + 1);

        List<DynamicObject> attMainDyList = Arrays.asList(attMainDys);

        // Fetched once and reused for every page, so all pages filter on the same item ids.
        List<Long> sumAttItemIdSet = getSumAttItemIdSet();

        // 按页拆分主表记录，每页一次查询分录
        for (int i = 0; i < attMainDys.length; i += QUERY_PAGE_SIZE) {
            // With 2000 main records and a page size of 900, the pages are [0,900), [900,1800) and
            // [1800,2000). Each page is a subList view over the same array.
            attMainDysList.add(attMainDyList.subList(i, Math.min(i + QUERY_PAGE_SIZE, attMainDys.length)));
        }
        for (List<DynamicObject> dynamicObjects : attMainDysList) {
            list.addAll(queryDetailDys(dynamicObjects, sumAttItemIdSet));
        }

        if (LOG.isDebugEnabled()) {
            LOG.debug("queryAttRecord.end.list.all.size:{}", list.size());
        }
        return list;
    }


    /**
     * Loads the entries of one page's main records for summary items within the date range. Only
     * entries whose main record is in this page and belongs to a requested person attendance
     * period are kept. Each kept entry is a new object holding the copied values, with attmain set
     * to the full main record.
     */
    private List<DynamicObject> queryDetailDys(List<DynamicObject> attMainDys, List<Long> sumAttItemIdSet) {
        if (LOG.isDebugEnabled()) {
            LOG.debug("queryDetailDys.start.attMainDys.size:{}", attMainDys.size());
        }

        // Main-record ids of this page, used as the IN list of the detail query.
        List<Object> mainIdColl = attMainDys.stream().map(dy -> dy.getLong("id")).collect(Collectors.toList());

        // 按主表id、汇总类考勤项目与日期范围查询分录
        QFilter[] detailQFilters = new QFilter[]{
                new QFilter("attmain", "in", mainIdColl),
                new QFilter("attitemid", "in", sumAttItemIdSet),
                new QFilter("owndate", ">=", attRecordStartDate),
                new QFilter("owndate", "<=", attRecordEndDate)
        };
        DynamicObject[] attDetailDys = this.attDetailRecordService.queryOriginalArray(
                DETAIL_SEL_PROPS, detailQFilters);

        List<DynamicObject> attRecordDetailDys = Lists.newArrayListWithExpectedSize(attDetailDys.length);
        if (LOG.isDebugEnabled()) {
            LOG.debug("queryDetailDys.start.attDetailDys.size:{}", attDetailDys.length);
        }
        // Returning here also guards the read of attDetailDys[0] below.
        if (attDetailDys.length == 0) return attRecordDetailDys;

        // If two main records share an id, the later one wins.
        Map<Long, DynamicObject> attMainDyMap = attMainDys.stream().collect(
                Collectors.toMap(dy -> dy.getLong("id"), Function.identity(), (old, now) -> now));


        // 按人员考勤期间筛选分录，并将主表对象合并到分录

        DataEntityPropertyCollection properties = attDetailDys[0].getDataEntityType().getProperties();

        // The property list was taken from the first entry and is applied to every entry, so all
        // entries are assumed to share that entity type.
        for (DynamicObject attDetailDy : attDetailDys) {
            // 分录对应的主表
            DynamicObject attMainDy = attMainDyMap.get(attDetailDy.getLong("attmain"));
            // 月统计主表的人员考勤期间
            String personAttPeriod = attMainDy == null ? null : attMainDy.getString("attperattperiodid");

            // Drops entries whose main record is missing from this page or whose attperattperiodid
            // was not passed to prepareQueryParams.
            if (attMainDy != null && personAttPeriods.contains(personAttPeriod)) {
                // The entry is copied into a fresh entity object, so replacing attmain with the
                // main record below does not touch the queried entry.
                DynamicObject attRecordDetailDy = this.attDetailRecordService.generateEmptyDynamicObject();

                for (IDataEntityProperty property : properties) {
                    attRecordDetailDy.set(property.getName(), property.getValue(attDetailDy));
                }

                // detail的主表，合并
                attRecordDetailDy.set("attmain", attMainDy);

                // 放入结果
                attRecordDetailDys.add(attRecordDetailDy);
            }
        }

        if (LOG.isDebugEnabled()) {
            LOG.debug("queryAttRecord.result.size: {}", attRecordDetailDys.size());
        }

        return attRecordDetailDys;
    }

    /**
     * 考勤项目，详细汇总值
     */
    private List<Long> getSumAttItemIdSet() {
        // Current-version items of type "2" or "3"; type "1" items are excluded from the detail
        // query.
        DynamicObjectCollection attitemDys = QueryServiceHelper.query("wtbd_attitem", "id", new QFilter[]{
                WTCHisServiceHelper.isCurrentVersion(true),
                new QFilter("itemtype", "in", Arrays.asList(ATTITEM_TYPE_DETAIL_SUM, ATTITEM_TYPE_SUM))
        });
        return attitemDys.stream().map(dy -> dy.getLong("id")).collect(Collectors.toList());
    }

    /**
     * Builds a detail object from a Row. A field with a dot in its name goes onto a new main
     * object under the part after the first dot, so "attmain.orgid" sets "orgid"; other fields are
     * set on the detail. The main object is then attached as attmain.
     */
    private DynamicObject rowToDeatilAttTotal(Row row, Field[] fields) {
        DynamicObject deatilAttTotalDy = BusinessDataServiceHelper.newDynamicObject("wtte_attrecorddetail");
        // With no fields, the detail is returned without an attmain object.
        if (fields == null || fields.length == 0) {
            return deatilAttTotalDy;
        }

        DynamicObject mainAttTotalDy = BusinessDataServiceHelper.newDynamicObject("wtte_attrecordbase");

        for (Field field : fields) {

            String name = field.getName();
            String[] nameSplit = name.split("\\.");
            if (nameSplit != null && nameSplit.length > 1) {
                mainAttTotalDy.set(nameSplit[1], row.get(name));
            } else {
                deatilAttTotalDy.set(name, row.get(name));
            }
        }

        deatilAttTotalDy.set("attmain", mainAttTotalDy);
        return deatilAttTotalDy;
    }

    /**
     * Loads and caches the entries, switching queries to temp tables when TMP_TABLE_SIZE is
     * positive.
     */
    private void prepareSumAttRecord() {

        try {
            // 创建临时表的阀值
            if (TMP_TABLE_SIZE > 0) {
                PKTempTableHint.threshold(TMP_TABLE_SIZE);
            }


            List<DynamicObject> attRecord = this.queryAttRecord();
            hasInit = true;

            sumAttRecords = Collections.unmodifiableList(attRecord);
            // The key path goes through attmain, which queryDetailDys replaced with the full main
            // record, so attfileid comes from that record.
            attFileSumRecords = attRecord.stream().collect(Collectors.groupingBy(dy -> dy.getLong("attmain.attfileid")));

        } finally {
            // Runs even when the query throws, so the hint set above is always closed when one is
            // present.
            PKTempTableHint tmpHint = PKTempTableHint.get();
            if (tmpHint != null) {
                tmpHint.close();
            }
        }

        if (LOG.isDebugEnabled()) {
            LOG.debug("prepareSumAttRecord , sumAttRecords size:{} ", sumAttRecords.size());
        }

    }

    /**
     * The first call loads the data; later calls return the cached unmodifiable list.
     */
    public List<DynamicObject> getSumAttRecords() {
        if (!hasInit) {
            prepareSumAttRecord();
        }

        return this.sumAttRecords;
    }

    /**
     * Returns null for a file that has no entries, because groupingBy creates no empty groups.
     */
    public List<DynamicObject> getSumAttRecords(Long attFileBoId) {
        if (hasInit) {
            return getAttFileSumRecords().get(attFileBoId);
        } else {
            this.getSumAttRecords();
            return getAttFileSumRecords().get(attFileBoId);
        }
    }

    /**
     * Null until a getSumAttRecords call has loaded the data; this method does not load it.
     */
    public Map<Long, List<DynamicObject>> getAttFileSumRecords() {
        return attFileSumRecords;
    }
}
