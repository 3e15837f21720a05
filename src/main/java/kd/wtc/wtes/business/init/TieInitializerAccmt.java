/*
 * Builds the accumulation data for a calculation run. init gathers formula rule packages from
 * every attendance file's formula plans and from the rule engine metadata, flattens them to config
 * packages and collects the attendance item ids they accumulate. It then reads the current
 * versions of those items to map each item to its cycle set, expands each cycle set into cycles
 * trimmed to the run's start date, and uses the cycle indexes to query accumulation periods and
 * dated accumulation records. Periods are grouped by attendance file boid and records by file boid
 * then own date, and everything is wrapped in an AccumulationInfo. Each early exit still returns
 * success, holding only what was built up to that point.
 */
package kd.wtc.wtes.business.init;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.model.CircleConfigVo;
import kd.wtc.wtbs.business.model.CircleRestVo;
import kd.wtc.wtbs.business.model.attfile.AttFileScheduleEntity;
import kd.wtc.wtbs.business.timeseq.TimeSeqBo;
import kd.wtc.wtbs.business.util.duringcycle.CircleCalHelper;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtes.business.core.init.InitParam;
import kd.wtc.wtes.business.core.init.InitParamRequest;
import kd.wtc.wtes.business.core.init.InitParamResult;
import kd.wtc.wtes.business.core.init.TieParamInitException;
import kd.wtc.wtes.business.core.init.TieParamInitializer;
import kd.wtc.wtes.business.model.AttFileCabinet;
import kd.wtc.wtes.business.model.AttFileModel;
import kd.wtc.wtes.business.model.accmt.AccumulationCycInfo;
import kd.wtc.wtes.business.model.accmt.AccumulationEle;
import kd.wtc.wtes.business.model.accmt.AccumulationInfo;
import kd.wtc.wtes.business.model.accmt.AccumulationPeriodInfo;
import kd.wtc.wtes.business.model.rlfm.FormulaConfigPackage;
import kd.wtc.wtes.business.model.rlfm.FormulaPlanPackage;
import kd.wtc.wtes.business.model.rlfm.FormulaRulePackage;
import kd.wtc.wtes.business.ruleengine.RuleEngineMetaData;

/**
 * 累计数据初始化类
 */
public class TieInitializerAccmt implements TieParamInitializer {

    private static final Log LOG = LogFactory.getLog(TieInitializerAccmt.class);

    /**
     * Attendance item entity; it is queried with a current-version filter so each accumulated item
     * resolves to one accumulation setting.
     */
    private static final String ATT_ITEM = "wtbd_attitem";
    /**
     * Accumulation period entity; each row is one period of one item for one attendance file, and
     * it feeds periodInfoMap.
     */
    private static final String ACCMT_PERIOD = "wtte_accmtperiod";
    private static final String ATT_ITEM_PROPERTY = "id";
    private static final String OWN_DATE_PROPERTY = "owndate";
    private static final String ATT_FILE_ID_PROPERTY = "attfileid";
    private static final String ATT_FILE_BO_ID_PROPERTY = "attfileid.boid";
    private static final String ATT_FILE_ENTITY_ID_PROPERTY = "attfileid.id";
    private static final String ACCMT_CYC_SET_PROPERTY = "cycsetid";
    private static final String ACCMT_PERIOD_NUM_PROPERTY = "periodnum";
    private static final String ACCMT_ATT_ITEM_PROPERTY = "attitemid";
    private static final String ACCMT_DIMENSTION_PROPERTY = "accmtdimension";
    private static final String ACCMT_CYC_UNIT_PROPERTY = "accmtcycunit";
    private static final String ACCMT_START_DATE_PROPERTY = "accmtstartdate";
    private static final String ACCMT_END_DATE_PROPERTY = "accmtenddate";
    private static final String ACCMT_ACT_START_DATE_PROPERTY = "accmtactstartdate";
    private static final String ACCMT_ACT_END_DATE_PROPERTY = "accmtactenddate";
    private static final String DATASOURCE_PROPERTY = "datasource";


    @Override
    public InitParamResult init(InitParam initRequest) throws TieParamInitException {
        // Any InitParam that is not an InitParamRequest gets a success with an empty accumulation
        // map, and no query is run.
        if (!(initRequest instanceof InitParamRequest)) {
            return InitParamResult.success(new AccumulationInfo(Collections.emptyMap()));
        }
        Map<String, Object> initParams = initRequest.getInitParams();

        //获取考勤档案
        AttFileCabinet attFileCabinet = (AttFileCabinet) initParams.get("ATT_FILE");
        // Requires the ATT_FILE entry in the params map, because the cabinet is dereferenced
        // without a null check.
        Map<Long, List<TimeSeqBo<AttFileModel>>> attFileTimeSeqBoMap = attFileCabinet.getAttFileTimeSeqBoMap();

        List<TimeSeqBo<FormulaRulePackage>> rulePackageTimeSeqBoList = Lists.newArrayListWithCapacity(16);
        // Walks each file boid, then each time-sequenced file and each of its versions, each
        // formula plan schedule, that plan's versions and finally each plan's rule. Empty lists
        // and null entries are dropped at every level, so a file with no plans adds nothing.
        List<TimeSeqBo<FormulaRulePackage>> attFileRulePackageList = attFileTimeSeqBoMap.values().stream().filter(WTCCollections::isNotEmpty)
                .flatMap(Collection::stream).map(TimeSeqBo::getVersions).filter(WTCCollections::isNotEmpty).flatMap(Collection::stream)
                .map(AttFileModel::getAttFormulaPlanPackageList).filter(WTCCollections::isNotEmpty).flatMap(Collection::stream)
                .map(AttFileScheduleEntity::getEntity).filter(Objects::nonNull).map(TimeSeqBo::getVersions)
                .filter(WTCCollections::isNotEmpty).flatMap(Collection::stream).map(FormulaPlanPackage::getRule).filter(Objects::nonNull)
                .collect(Collectors.toList());
        if (WTCCollections.isNotEmpty(attFileRulePackageList)) {
            rulePackageTimeSeqBoList.addAll(attFileRulePackageList);
        }

        // Requires the RULE_ENGINE entry. Its packages are appended after the file-level ones.
        // Duplicates are kept here and only collapse later, when item ids are gathered into a set.
        RuleEngineMetaData ruleEngineMetaData = (RuleEngineMetaData) initParams.get("RULE_ENGINE");
        rulePackageTimeSeqBoList.addAll(ruleEngineMetaData.getFormulaRulePackageList());

        List<FormulaConfigPackage> formulaConfigList = getFormulaConfigPackage(rulePackageTimeSeqBoList);

        // The set removes repeats, so an item accumulated by several formulas is queried only
        // once.
        Set<Long> accUnionCode = getAccUnionCodeByFormulaConfigList(formulaConfigList);

        //累计的考勤项目
        Map<Long, Map<Date, List<AccumulationEle>>> resMap = Maps.newHashMapWithExpectedSize(initRequest.getAttFileBoIdList().size());

        // With no accumulated items, the one-argument AccumulationInfo is returned, so no periods
        // or cycles are loaded.
        if (WTCCollections.isEmpty(accUnionCode)) {
            return InitParamResult.success(new AccumulationInfo(resMap));
        }
        QFilter idQf = new QFilter(ATT_ITEM_PROPERTY, "in", accUnionCode);
        QFilter isCurrQf = new QFilter("iscurrentversion", "=", "1");
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(ATT_ITEM);
        DynamicObject[] accumulation = serviceHelper.queryOriginalArray("id,isaccumulation,accumulationset.id, " +
                "accumulationset.dimension, accumulationset.cycset.id", new QFilter[]{idQf, isCurrQf});
        if (null == accumulation || accumulation.length == 0) {
            return InitParamResult.success(new AccumulationInfo(resMap));
        }
        // Item id to cycle set id. If the same id appears twice, the merge function keeps the
        // first value, so toMap does not throw on duplicates.
        Map<Long, Long> attItemAndCycSetMap = Arrays.stream(accumulation).collect(Collectors.toMap(dyn -> dyn.getLong("id"),
                dyn -> dyn.getLong("accumulationset.cycset.id"), (v1, v2) -> v1));
        //周期说明
        Set<Long> cycleIds = new HashSet<>(attItemAndCycSetMap.values());
        // One entry per cycle set that the database returns, including sets whose cycle
        // calculation failed or produced nothing.
        Map<Long, AccumulationCycInfo> circleList = getCircleList(cycleIds, initRequest);

        // Indexes of the trimmed cycles from successful cycle sets only. For example, set A with
        // cycles 3 and 4 and set B with cycles 1 and 2 give {1,2,3,4}.
        Set<Integer> periodNums = circleList.values().stream().filter(AccumulationCycInfo::isSuccessFlag)
                .map(AccumulationCycInfo::getRestVos).filter(WTCCollections::isNotEmpty).flatMap(Collection::stream)
                .map(CircleRestVo::getIndex).collect(Collectors.toSet());


        //累计期间
        QFilter attFileQf = new QFilter(ATT_FILE_ID_PROPERTY, "in", initRequest.getAttFileBoIdList());
        // The cycle set, period number and item filters are combined independently. A row matches
        // when each of its values is in the matching set, not when they form a pair from the same
        // cycle set.
        QFilter cycSetQf = new QFilter(ACCMT_CYC_SET_PROPERTY, "in", cycleIds);
        QFilter periodNumQf = new QFilter(ACCMT_PERIOD_NUM_PROPERTY, "in", periodNums);
        QFilter attItemQf = new QFilter(ACCMT_ATT_ITEM_PROPERTY, "in", accUnionCode);
        HRBaseServiceHelper accmtPeriodHelper = new HRBaseServiceHelper(ACCMT_PERIOD);
        DataSet periodDataSet = accmtPeriodHelper.queryDataSet("TieInitializerAccmt_getAccmtPeriod",
                "employeeid.id, attfileid.id, attfileid.boid,accmtdimension, accmtcycunit, accmtstartdate, accmtenddate, " +
                        "accmtactstartdate, accmtactenddate, datasource, cycsetid, periodnum, attitemid.id, attitemvid.id, valuelong",
                new QFilter[]{attFileQf, attItemQf, cycSetQf, periodNumQf});

        Map<Long, List<AccumulationPeriodInfo>> periodInfoMap = Maps.newHashMapWithExpectedSize(initRequest.getAttFileBoIdList().size());
        // The finally block closes the DataSet even if mapping a row throws.
        try {
            if (null != periodDataSet && !periodDataSet.isEmpty()) {
                while (periodDataSet.hasNext()) {
                    Row row = periodDataSet.next();
                    addToPeriodMap(row, periodInfoMap);
                }
            }
        } finally {
            if (periodDataSet != null) {
                periodDataSet.close();
            }
        }
        // Own dates are bounded on both ends, inclusive, by the run's start and end dates.
        QFilter startDateQf = new QFilter(OWN_DATE_PROPERTY, ">=", initRequest.getStartDate());
        QFilter endDateQf = new QFilter(OWN_DATE_PROPERTY, "<=", initRequest.getEndDate());
        HRBaseServiceHelper accmtRecordHelper = new HRBaseServiceHelper("wtte_accmtrecord");
        // The same file, item, cycle set and period filters as the period query, plus the own-date
        // range. Each row carries its linked period's bounds, unit, dimension and value.
        DataSet dataSet = accmtRecordHelper.queryDataSet("TieInitializerAccmt_getAccmtRecord",
                "id, attfileid.id, attfileid.boid, attfileid.number, attfileid.employee.id, owndate," +
                        "attitemid.id, attitemid.name, attitemid.number, " +
                        " valuelong, " +
                        " recordvalue, " +
                        " cycsetid, " +
                        " periodnum," +
                        "accmtperiodid.id, accmtperiodid.valuelong, " +
                        "accmtperiodid.accmtstartdate, accmtperiodid.accmtenddate, " +
                        "accmtperiodid.accmtactstartdate, " +
                        "accmtperiodid.accmtcycunit, " +
                        "accmtperiodid.accmtdimension", new QFilter[]{startDateQf, endDateQf, attFileQf, attItemQf,
                        cycSetQf, periodNumQf});

        try {
            // With no records, the periods and cycles already loaded are still returned alongside
            // the empty record map.
            if (null == dataSet || dataSet.isEmpty()) {
                return InitParamResult.success(new AccumulationInfo(resMap, periodInfoMap, circleList, attItemAndCycSetMap,
                        initRequest));
            }
            while (dataSet.hasNext()) {
                Row row = dataSet.next();
                addToResMap(row, resMap);
            }
        } finally {
            if (dataSet != null) {
                dataSet.close();
            }
        }
        return InitParamResult.success(new AccumulationInfo(resMap, periodInfoMap, circleList, attItemAndCycSetMap,
                initRequest));
    }

    /**
     * Appends one AccumulationPeriodInfo per row under the row's file boid, with no deduplication.
     * The attitemvid value goes to attItemId and the attitemid value goes to attItemBoId.
     */
    private void addToPeriodMap(Row row, Map<Long, List<AccumulationPeriodInfo>> periodInfoMap) {
        Long attFileBoId = row.getLong(ATT_FILE_BO_ID_PROPERTY);
        List<AccumulationPeriodInfo> periodInfos = periodInfoMap.computeIfAbsent(attFileBoId, key -> new ArrayList<>());
        AccumulationPeriodInfo periodInfo = new AccumulationPeriodInfo();
        periodInfo.setAccmtDimension(row.getString(ACCMT_DIMENSTION_PROPERTY));
        periodInfo.setAccmtCycUnit(row.getString(ACCMT_CYC_UNIT_PROPERTY));
        periodInfo.setAccmtStartDate(row.getDate(ACCMT_START_DATE_PROPERTY));
        periodInfo.setAccmtEndDate(row.getDate(ACCMT_END_DATE_PROPERTY));
        periodInfo.setAccmtActStartDate(row.getDate(ACCMT_ACT_START_DATE_PROPERTY));
        periodInfo.setAccmtActEndDate(row.getDate(ACCMT_ACT_END_DATE_PROPERTY));
        periodInfo.setDatasource(row.getString(DATASOURCE_PROPERTY));
        periodInfo.setCycSetId(row.getLong(ACCMT_CYC_SET_PROPERTY));
        periodInfo.setAttFileBoId(row.getLong(ATT_FILE_BO_ID_PROPERTY));
        periodInfo.setAttFileId(row.getLong(ATT_FILE_ENTITY_ID_PROPERTY));
        periodInfo.setPeriodNum(row.getInteger(ACCMT_PERIOD_NUM_PROPERTY));
        periodInfo.setPersonId(row.getLong("employeeid.id"));
        periodInfo.setPeriodValue(row.getBigDecimal("valuelong"));
        periodInfo.setAttItemId(row.getLong("attitemvid.id"));
        periodInfo.setAttItemBoId(row.getLong("attitemid.id"));
        periodInfos.add(periodInfo);
    }


    /**
     * Files each record under its file boid and then its own date. Several records with the same
     * file and date share one list. Here the attitemid value goes to attItemId, unlike
     * addToPeriodMap. The record's valuelong becomes recordSumValue, while the linked period's
     * valuelong becomes periodValue.
     */
    private void addToResMap(Row row, Map<Long, Map<Date, List<AccumulationEle>>> resMap) {
        Map<Date, List<AccumulationEle>> dateListMap;
        Long personId = row.getLong("attfileid.employee.id");

        Long attFileId = row.getLong(ATT_FILE_ENTITY_ID_PROPERTY);
        Long attFileBoId = row.getLong(ATT_FILE_BO_ID_PROPERTY);

        dateListMap = resMap.computeIfAbsent(attFileBoId, key -> new HashMap<>());
        Date ownDate = row.getDate(OWN_DATE_PROPERTY);
        List<AccumulationEle> list = dateListMap.computeIfAbsent(ownDate, key -> new ArrayList<>());
        AccumulationEle accumulationEle = new AccumulationEle();
        accumulationEle.setId(row.getLong("id"));
        accumulationEle.setOwnDate(ownDate);
        accumulationEle.setPersonId(personId);
        accumulationEle.setAttFileId(attFileId);
        accumulationEle.setAttFileBoId(attFileBoId);
        accumulationEle.setAttFileNumber(row.getString("attfileid.number"));
        accumulationEle.setAccmtActStartDate(row.getDate("accmtperiodid.accmtactstartdate"));
        accumulationEle.setAccmtStartDate(row.getDate("accmtperiodid.accmtstartdate"));
        accumulationEle.setAccmtEndDate(row.getDate("accmtperiodid.accmtenddate"));
        accumulationEle.setAttItemId(row.getLong("attitemid.id"));
        accumulationEle.setAttItemName(row.getString("attitemid.name"));
        accumulationEle.setAttItemNumber(row.getString("attitemid.number"));
        accumulationEle.setRecordSumValue(row.getBigDecimal("valuelong"));
        accumulationEle.setRecordValue(row.getBigDecimal("recordvalue"));
        accumulationEle.setCysSetId(row.getLong(ACCMT_CYC_SET_PROPERTY));
        accumulationEle.setPeriodNum(row.getInteger(ACCMT_PERIOD_NUM_PROPERTY));
        accumulationEle.setAccmtPeriodId(row.getLong("accmtperiodid.id"));
        accumulationEle.setAccmtCycUnit(row.getString("accmtperiodid.accmtcycunit"));
        accumulationEle.setPeriodValue(row.getBigDecimal("accmtperiodid.valuelong"));
        accumulationEle.setAccmtDimension(row.getString("accmtperiodid.accmtdimension"));
        list.add(accumulationEle);
    }

    @Override
    public String category() {
        // Key that identifies this initializer's output among the other initializers.
        return "ACCMT_INIT";
    }

    /**
     * 根据周期设置id从数据库中获取周期集合
     *
     * @return 周期集合
     */
    private Map<Long, AccumulationCycInfo> getCircleList(Set<Long> cycleIds, InitParam initRequest) {
        if (WTCCollections.isEmpty(cycleIds)) {
            return Collections.emptyMap();
        }
        Map<Long, AccumulationCycInfo> resMap = Maps.newHashMapWithExpectedSize(cycleIds.size());

        HRBaseServiceHelper cycServiceHelper = new HRBaseServiceHelper("wtbd_cycset");

        DynamicObject[] cycleArr = cycServiceHelper.loadDynamicObjectArray(new QFilter[]{new QFilter("id", "in",
                cycleIds)});

        for (DynamicObject dyn : cycleArr) {
            Long id = dyn.getLong("id");
            try {
                // The end date is converted without the request's zone here, while initCycles
                // compares times in the request's zone.
                CircleConfigVo config = CircleCalHelper.getConfigToAccmt(dyn, null, null, WTCDateUtils.toDate(initRequest.getEndDate()));
                List<CircleRestVo> circleList = CircleCalHelper.getCircleByConfig(config);
                // A set that yields no cycles is kept as an empty AccumulationCycInfo rather than
                // left out, so callers can tell it was looked up.
                if (WTCCollections.isEmpty(circleList)) {
                    LOG.info("TieInitializerAccmt not find circleList {}", config.getName());
                    resMap.put(id, new AccumulationCycInfo(Collections.emptyList()));
                    continue;
                }
                // circleList is non-empty at this point, which initCycles needs because it reads
                // the last element.
                List<CircleRestVo> restVos = initCycles(circleList, initRequest);
                resMap.put(id, new AccumulationCycInfo(restVos));
            } catch (Exception e) {
                LOG.warn("TieInitializerAccmt init circle warn ", e);
                resMap.put(id, new AccumulationCycInfo(e.getMessage()));
            }
        }
        return resMap;
    }

    /**
     * 公式配置项中需要累计的考勤项目
     *
     * @return 累计考勤项目id集合
     */
    private Set<Long> getAccUnionCodeByFormulaConfigList(List<FormulaConfigPackage> configPackages) {
        // Returns an empty set, so the caller's isEmpty check stops before any item query.
        if (WTCCollections.isEmpty(configPackages)) {
            return Collections.emptySet();
        }
        return configPackages.stream().map(FormulaConfigPackage::getAccmtAttItemIds).filter(WTCCollections::isNotEmpty)
                .flatMap(Collection::stream).collect(Collectors.toSet());
    }

    /**
     * 获取公式配置
     *
     * @return 公式配置集合
     */
    private List<FormulaConfigPackage> getFormulaConfigPackage(List<TimeSeqBo<FormulaRulePackage>> rulePackageTimeSeqBoList) {
        if (WTCCollections.isEmpty(rulePackageTimeSeqBoList)) {
            return Collections.emptyList();
        }
        return rulePackageTimeSeqBoList.stream().map(TimeSeqBo::getVersions).filter(WTCCollections::isNotEmpty)
                .flatMap(Collection::stream).map(FormulaRulePackage::getConfigs).filter(WTCCollections::isNotEmpty)
                .flatMap(Collection::stream).map(TimeSeqBo::getVersions).filter(WTCCollections::isNotEmpty)
                .flatMap(Collection::stream).collect(Collectors.toList());
    }

    /**
     * 按照开始日期对周期集合进行裁剪，将结束早于开始日期的周期裁剪掉
     *
     * @param cycles 周期集合
     * @return 裁剪后的周期
     */
    private List<CircleRestVo> initCycles(List<CircleRestVo> cycles, InitParam initRequest) {
        long floorSecond = getMilliseconds(initRequest.getStartDate(), initRequest);
        // If even the last cycle ends before the start date, no cycle can overlap the run.
        if (cycles.get(cycles.size() - 1).getEndDate().getTime() < floorSecond) {
            return Collections.emptyList();
        }
        int floorIdx = 0;
        // Skips every cycle whose end time is earlier than the start instant. A cycle ending
        // exactly at that instant is kept.
        while (floorIdx < cycles.size() && cycles.get(floorIdx).getEndDate().getTime() < floorSecond) {
            floorIdx++;
        }
        if (floorIdx >= cycles.size()) {
            return Collections.emptyList();
        }
        long startSecond = getMilliseconds(initRequest.getStartDate(), initRequest);
        // 开始日期在中间的某个时间段内, 需要向前移一位, 否则导致本次统计遗漏
        if (startSecond < cycles.get(floorIdx).getStartDate().getTime() && floorIdx > 0) {
            floorIdx--;
        }
        // Copies the tail into a new list, so later changes do not write through to the calculated
        // cycle list.
        return new ArrayList<>(cycles.subList(floorIdx, cycles.size()));
    }

    /**
     * Converts a LocalDate to epoch milliseconds using the zone of the request, so cycle
     * comparisons follow the request's time zone.
     */
    private long getMilliseconds(LocalDate date, InitParam initRequest) {
        return WTCDateUtils.toDate(date, initRequest.getRequest().getZoneId()).getTime();
    }

}
