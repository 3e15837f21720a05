/*
 * Persists one batch of daily attendance calculation results into accumulation storage: per-day
 * detail rows in wtte_accmtrecord, period summary rows in wtte_accmtperiod, and optional history
 * copies of both. storeBatch drives a fixed pipeline. It builds detail and period objects from
 * records flagged for accumulation, then gathers the period summaries. It computes each file's
 * date range and carries each period's last-day difference forward onto later stored detail rows.
 * Then batchCleanAccmtData deletes or rewrites the overlapping stored data before new rows are
 * saved. The two id caches are instance fields, so generated ids are reused across every batch
 * stored by the same instance.
 */
package kd.wtc.wtes.business.storage;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DB;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hbp.common.util.concurrent.NullableConcurrentHashMap;
import kd.wtc.wtbs.business.accmt.AccmtRecordReviseHelper;
import kd.wtc.wtbs.business.subject.AttSubject;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.model.AccmtRecordReviseEvent;
import kd.wtc.wtbs.common.util.SystemParamQueryUtil;
import kd.wtc.wtbs.common.util.Tuples;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtes.business.model.AttRecordModel;
import kd.wtc.wtes.business.model.DataPackageInfo;
import kd.wtc.wtes.business.model.RecordDbEntity;
import kd.wtc.wtes.business.model.accmt.AccmtDetailDailyParam;
import kd.wtc.wtes.business.model.accmt.AccumulationEle;
import kd.wtc.wtes.business.model.accmt.AccumulationInfo;
import kd.wtc.wtes.business.service.IDataPackageStoreService;
import kd.wtc.wtes.business.util.WtesHRBaseTimeWatchUtil;
import kd.wtc.wtes.common.lang.WtesBizException;
import kd.wtc.wtes.common.util.CollectionUtils;
import kd.wtc.wtp.business.attstateinfo.AttStateInfoService;
import kd.wtc.wtp.common.model.attstateinfo.AttStateInfoBO;

/**
 * Implements the data-package store service for accumulation data. Instances keep id caches
 * between calls, so results depend on which batches have already passed through the same object.
 */
public class AccumulateRecordSaveServiceImpl implements IDataPackageStoreService {
    private static final Log LOG = LogFactory.getLog(AccumulateRecordSaveServiceImpl.class);
    /**
     * Storage helpers for the four accumulation entities, created once per class and shared by
     * every instance. Each wraps one entity name together with a timing label built from a class
     * name plus that entity name.
     */
    private static final HRBaseServiceHelper accmtMainRecordService = WtesHRBaseTimeWatchUtil
        .create(AttSpliteRecordSaveServiceImpl.class.getName() + "." + "wtte_accmtrecord",
            "wtte_accmtrecord");
    private static final HRBaseServiceHelper accmtMainRecordHisService = WtesHRBaseTimeWatchUtil
        .create(AttSpliteRecordSaveServiceImpl.class.getName() + "." + "wtte_accmtrecordhis",
            "wtte_accmtrecordhis");
    private static final HRBaseServiceHelper accmtMainPeriodService = WtesHRBaseTimeWatchUtil
        .create(AttSpliteRecordSaveServiceImpl.class.getName() + "." + "wtte_accmtperiod",
            "wtte_accmtperiod");
    private static final HRBaseServiceHelper accmtMainPeriodHisService = WtesHRBaseTimeWatchUtil
        .create(AttSpliteRecordSaveServiceImpl.class.getName() + "." + "wtte_accmtperiodhis",
            "wtte_accmtperiodhis");

    /**
     * 是否保留计算日历史表
     */
    private static boolean isSaveDailyHis() {
        // The system parameter is read again on every call, including once per record inside
        // loops, so a change to it can take effect partway through a batch. The result is cast
        // straight to Boolean and unboxed.
        return (Boolean)SystemParamQueryUtil.getValueByAppNumAndKey("wtte","accmtrecordcheckbox");
    }

    /**
     * 是否保留累计区间历史表
     */
    private static boolean isSavePeriodHis() {
        return (Boolean)SystemParamQueryUtil.getValueByAppNumAndKey("wtte","accmtperiodcheckbox");
    }
    /**
     * Cache from "fileBoId$attItemId$periodNum" to a period primary key. It is filled first from
     * stored ids and then from ids generated in getAccmtPeriodIdOnCondition, so every record of
     * the same period in a batch gets one shared id.
     */
    private Map<String, Long> attItemToAccmtPeriodIdMap = new NullableConcurrentHashMap<>(16);
    /**
     * Cache from "fileBoId$attItemId$ownDate" to a detail primary key. ownDate enters the key
     * through Date.toString, so one item of one file on one instant maps to a single id for the
     * life of this instance.
     */
    private Map<String, Long> attItemToAccmtDailyIdMap = new NullableConcurrentHashMap<>(16);

    /**
     * The order is required. Period summaries exist only after buildAccmtRecords fills
     * periodIdToDyMap. appendOutOfRangeRecords needs the date ranges and widens them. Saving must
     * run after the cleanup inside saveAccumulateRecord, and history rows are written last.
     */
    @Override
    public void storeBatch(List<RecordAndPackageWrapper> recordAndPackageWrapperList) {

        // 保存记录表(日)
        DynamicObjectCollection allAccmtRecordList = new DynamicObjectCollection();
        // 计算日历史记录
        DynamicObjectCollection allAccmtRecordHisList = new DynamicObjectCollection();
        // 保存记录表(区间)
        DynamicObjectCollection allAccmtPeriodList = new DynamicObjectCollection();
        // 累计区间历史表
        DynamicObjectCollection allAccmtPeriodHisList = new DynamicObjectCollection();
        // 累计区间pk到dy的映射map
        Map<Long, DynamicObject> periodIdToDyMap = Maps.newHashMap();
        // 超出累计区间的差值数据，key为云档案BoId
        Map<Long, OutOfRangeValue> outOfRangeDataMap = Maps.newHashMap();
        // 构造累计区间(当前包中参与累计的项目)和累计明细(日)的核心数据集合及中间核心数据集
        buildAccmtRecords(recordAndPackageWrapperList, allAccmtRecordList, allAccmtRecordHisList, outOfRangeDataMap,
            periodIdToDyMap);
        // 收集累计区间的汇总值数据
        collectPeriodSumData(periodIdToDyMap, allAccmtPeriodList, allAccmtPeriodHisList);
        // 收集人员对应云档案日期范围
        Map<Long, Date[]> attFileBoIdDateRangeMap = collectDateRanges(recordAndPackageWrapperList);
        // 把前面超出累计范围的误差调整的数据补上
        appendOutOfRangeRecords(outOfRangeDataMap, allAccmtRecordList, allAccmtRecordHisList, attFileBoIdDateRangeMap);
        // 保存累计明细表
        saveAccumulateRecord(allAccmtRecordList, attFileBoIdDateRangeMap, allAccmtPeriodList);
        // 保存历史表
        saveHistoryRecords(allAccmtRecordHisList, allAccmtPeriodHisList);
    }

    /**
     * Runs in two passes: first the period-id cache is seeded for every wrapper, then detail rows
     * are built. This way a period that already has a stored id keeps it, even when an earlier
     * wrapper in the batch would otherwise have generated a new one.
     */
    private void buildAccmtRecords(List<RecordAndPackageWrapper> wrapperList,
                                   DynamicObjectCollection allAccmtRecordList,
                                   DynamicObjectCollection allAccmtRecordHisList,
                                   Map<Long, OutOfRangeValue> outOfRangeDataMap,
                                   Map<Long, DynamicObject> periodIdToDyMap) {
        // 构造以云档案$项目$周期号为key的已有累计区间主键映射
        initAttItemToAccmtPeriodIdMap(wrapperList);

        for (RecordAndPackageWrapper wrapper : wrapperList) {
            // 获得参与累计的记录
            List<AttRecordModel> accList = wrapper.getList().stream().filter(AttRecordModel::getAccumulation)
                .collect(Collectors.toList());
            // Returns null when the wrapper has no accumulation records. Null lists are guarded as
            // well, and such wrappers add nothing.
            RecordDbEntity entity =
                    buildRecordDbEntity(accList, wrapper.getPackageInfo(), outOfRangeDataMap, periodIdToDyMap);
            if (entity != null) {
                if (entity.getAccmtRecordList() != null) {
                    allAccmtRecordList.addAll(entity.getAccmtRecordList());
                }
                if (entity.getAccmtRecordHisList() != null) {
                    allAccmtRecordHisList.addAll(entity.getAccmtRecordHisList());
                }
            }
        }

    }

    /**
     * Seeds attItemToAccmtPeriodIdMap from the AccumulationInfo in each package's "ACCMT_INIT"
     * init parameter. Records with no matching AccumulationEle are skipped. A null or zero stored
     * period id is not cached, so getAccmtPeriodIdOnCondition can later generate one for that key.
     */
    private void initAttItemToAccmtPeriodIdMap(List<RecordAndPackageWrapper> wrapperList) {
        for (RecordAndPackageWrapper wrapper : wrapperList) {
            DataPackageInfo packageInfo = wrapper.getPackageInfo();
            List<AttRecordModel> accumulationRecordList =
                    wrapper.getList().stream().filter(AttRecordModel::getAccumulation).collect(Collectors.toList());

            Map<String, Object> initParams = packageInfo.getInitParams();
            // The cast assumes every package carries an AccumulationInfo under "ACCMT_INIT". A
            // missing entry makes accumulationInfo null, and the first record then fails on
            // getAccumulationEle.
            AccumulationInfo accumulationInfo = (AccumulationInfo)initParams.get("ACCMT_INIT");
            for (AttRecordModel attRecordModel : accumulationRecordList) {
                Long attItemId = attRecordModel.getAttItemId();
                Date ownDate = packageInfo.getOwnDate();
                Long attFileBid = packageInfo.getAttFileid();
                AccumulationEle ele = accumulationInfo.getAccumulationEle(attFileBid, ownDate, attItemId);
                if (ele == null) {
                    continue;
                }
                Long attFileBoId = ele.getAttFileBoId();
                Integer periodNum = ele.getPeriodNum();
                // Example key: file 101, item 55, period 3 gives "101$55$3". The same format is
                // rebuilt in getAccmtPeriodIdOnCondition, and the two must match for the seeded
                // ids to be found.
                String key = attFileBoId + "$" + attItemId + "$" + periodNum;
                if (null != ele.getAccmtPeriodId() && 0 != ele.getAccmtPeriodId()) {
                    attItemToAccmtPeriodIdMap.put(key, ele.getAccmtPeriodId());
                }

            }
        }
    }

    /**
     * 收集累计区间数据及其历史数据
     */
    private void collectPeriodSumData(Map<Long, DynamicObject> periodIdToDyMap,
                                      DynamicObjectCollection mainPeriodList,
                                      DynamicObjectCollection mainPeriodHisList) {
        // 汇总累计区间汇总表数据
        if (CollectionUtils.isNotEmpty(periodIdToDyMap)) {
            // The map values are already unique per period id, because setAccumutData keeps only
            // the last object built for each id.
            mainPeriodList.addAll(periodIdToDyMap.values());
        }

        // 收集区间的历史数据
        if (isSavePeriodHis()) {
            // History copies are taken here, before saveAccumulateRecord drops periods that
            // batchCleanAccmtData updated in place. Every period built in this batch therefore
            // gets a history row, whether it is later inserted or only updated.
            for (DynamicObject dy : mainPeriodList) {
                DynamicObject hisDy = BusinessDataServiceHelper.newDynamicObject("wtte_accmtperiodhis");
                HRDynamicObjectUtils.copy(dy, hisDy);
                mainPeriodHisList.add(hisDy);
            }
        }

    }

    /**
     * 收集每个云档案本次计算的日期范围[最小日期, 最大日期]
     */
    private Map<Long, Date[]> collectDateRanges(List<RecordAndPackageWrapper> wrapperList) {
        Map<Long, Date[]> map = Maps.newHashMap();
        for (RecordAndPackageWrapper wrapper : wrapperList) {
            long boId = wrapper.getPackageInfo().getAttFileid();
            Date ownDate = wrapper.getPackageInfo().getOwnDate();
            Date[] range = map.get(boId);
            if (range == null) {
                map.put(boId, new Date[]{ownDate, ownDate});
                continue;
            }
            if (ownDate.before(range[0])) {
                range[0] = ownDate;
            }
            if (ownDate.after(range[1])) {
                range[1] = ownDate;
            }
        }
        return map;
    }

    /**
     * 历史数据保存
     */
    private void saveHistoryRecords(DynamicObjectCollection dailyHisList, DynamicObjectCollection periodHisList) {
        // 保存计算日历史表
        if (isSaveDailyHis()) {
            saveAccumulateRecordHis(dailyHisList);
        }

        // 保存累计区间历史表
        if (isSavePeriodHis()) {
            saveAccumulatePeriodSumHis(periodHisList);
        }

    }

    /**
     * Applies each file's last-day difference to stored detail rows that come after that last day
     * and up to the period end date. The adjusted rows are added to the save lists so they are
     * rewritten with the new value.
     */
    private void appendOutOfRangeRecords(Map<Long, OutOfRangeValue> outOfRangeData,
                                         DynamicObjectCollection allAccmtRecordList,
                                         DynamicObjectCollection allAccmtRecordHisList,
                                         Map<Long, Date[]> attFileBoIdDateRangeMap) {
        if (outOfRangeData.isEmpty()) {
            // 超出累计区间范围的数据为空
            return;
        }
        // 处理超出累计区间范围的处理的数据
        Date minDate = null;
        Date maxDate = null;

        Set<Long> attFileBoIdSet = Sets.newHashSet();
        Set<Long> attItemIdSet = Sets.newHashSet();

        // Only one global window is queried: the earliest lastDay and the latest period end date
        // across all files. Rows outside a file's own window are filtered out below by betweenDay.
        for (Map.Entry<Long, OutOfRangeValue> entry : outOfRangeData.entrySet()) {
            OutOfRangeValue outOfRangeValue = entry.getValue();
            attFileBoIdSet.add(entry.getKey());
            Date lastDay = outOfRangeValue.getLastDay();
            Map<Long, AccmtItemOutOfRangeValue> lastDayDiffMap = outOfRangeValue.getLastDayDiffMap();
            for (AccmtItemOutOfRangeValue value : lastDayDiffMap.values()) {
                attItemIdSet.add(value.getAttItemId());
                // 算出累计周期结束日期的最大值
                maxDate = WTCDateUtils.getMaxDate(maxDate, value.getPeriodEndDate());
            }
            // 算出lastDay的最小值
            minDate = WTCDateUtils.getMinDate(minDate, lastDay);
        }
        // Both dates stay null when every OutOfRangeValue has an empty difference map, because
        // maxDate is only set inside the inner loop. In that case nothing is loaded.
        if (minDate == null || maxDate == null) {
            return;
        }
        QFilter q1 = new QFilter("owndate", "<=", maxDate);
        QFilter q2 = new QFilter("owndate", ">=", minDate);
        QFilter q3 = new QFilter("attfileid", "in", attFileBoIdSet);
        QFilter q4 = new QFilter("attitemid", "in", attItemIdSet);
        // Loaded through loadDynamicObjectArray rather than a projection query, so the rows keep
        // their ids and full fields. They can be saved back as complete records.
        DynamicObject[] dynamicObjects = accmtMainRecordService.loadDynamicObjectArray(new QFilter[]{q1, q2, q3, q4});
        if (dynamicObjects == null || dynamicObjects.length == 0) {
            return;
        }
        for (DynamicObject dy : dynamicObjects) {
            long attfileid = dy.getLong("attfileid.id");
            Date ownDate = dy.getDate("owndate");
            OutOfRangeValue outOfRangeValue = outOfRangeData.get(attfileid);
            if (outOfRangeValue != null) {
                long attItemId = dy.getLong("attitemid.id");
                AccmtItemOutOfRangeValue accmtItemOutOfRangeValue = outOfRangeValue.getLastDayDiffMap().get(attItemId);
                if (accmtItemOutOfRangeValue != null
                        && betweenDay(ownDate, outOfRangeValue.getLastDay(), accmtItemOutOfRangeValue.getPeriodEndDate())) {
                    // Example: a stored valuelong of 10 with a last-day difference of 2 becomes
                    // 12.
                    BigDecimal newValue = accmtItemOutOfRangeValue.getLastDayDiff().add(dy.getBigDecimal("valuelong"));
                    dy.set("valuelong", newValue);
                    // 记录表数据
                    allAccmtRecordList.add(dy);
                    // 历史表数据
                    if (isSaveDailyHis()) {
                        DynamicObject hisDy =
                            BusinessDataServiceHelper.newDynamicObject("wtte_accmtrecordhis");
                        HRDynamicObjectUtils.copy(dy, hisDy);
                        allAccmtRecordHisList.add(hisDy);
                    }
                    // Widens the file's range to include the adjusted row's date.
                    // batchCleanAccmtData then treats these dates as part of this calculation when
                    // it sorts detail rows and deletes by date for files without a matched period.
                    Date[] range = attFileBoIdDateRangeMap.get(attfileid);
                    if (range != null) {
                        if (ownDate.before(range[0])) {
                            range[0] = ownDate;
                        }
                        if (ownDate.after(range[1])) {
                            range[1] = ownDate;
                        }
                    }
                }
            }
        }
    }

    /**
     * verifyDate是否在startDate(不含)与endDate(含)之间
     *
     * @param verifyDate 待校验日期
     * @param startDate 开始日期
     * @param endDate 结束日期
     * @return 是否在区间内
     */
    public static boolean betweenDay(Date verifyDate, Date startDate, Date endDate) {
        if (verifyDate == null || startDate == null || endDate == null) {
            throw new IllegalArgumentException("date can not be null");
        }
        return ((verifyDate.getTime() > startDate.getTime()) && (verifyDate.getTime() <= endDate.getTime()));
    }

    /**
     * Writes through accmtMainPeriodHisService; an empty or null collection performs no save.
     */
    private void saveAccumulatePeriodSumHis(DynamicObjectCollection mainPeriodHisList) {
        if (CollectionUtils.isNotEmpty(mainPeriodHisList)) {
            accmtMainPeriodHisService.save(mainPeriodHisList);
        }
    }

    /**
     * Writes through accmtMainRecordHisService; an empty or null collection performs no save.
     */
    private void saveAccumulateRecordHis(DynamicObjectCollection accmtRecordHisList) {
        if (CollectionUtils.isNotEmpty(accmtRecordHisList)) {
            accmtMainRecordHisService.save(accmtRecordHisList);
        }
    }

    /**
     * Works as replace-then-insert. The ids of every detail row about to be saved are passed to
     * the cleanup, which deletes them, so each save writes fresh rows under ids that are reused or
     * newly generated. Duplicate period ids keep the first object, and null entries are dropped
     * before the map is built.
     */
    private void saveAccumulateRecord(DynamicObjectCollection dos, Map<Long, Date[]> attFileBoIdDateRangeMap,
                                      DynamicObjectCollection allAccmtPeriodList) {

        // 记录id集合
        Set<Long> accmtRecordIds = dos.stream().map(dy->dy.getLong("id")).collect(Collectors.toSet());
        // 累计区间
        Map<Long, DynamicObject> periodIdToDyMap =
                allAccmtPeriodList.stream().filter(Objects::nonNull).collect(Collectors.toMap(dy->dy.getLong("id"), Function.identity(),
                            (oldValue, newValue) -> oldValue));

        // 针对每个人的日期范围执行删除
        Set<Long> retainedPeriodIds = batchCleanAccmtData(attFileBoIdDateRangeMap, accmtRecordIds, periodIdToDyMap);
        // 保存累计记录
        if (CollectionUtils.isNotEmpty(dos)) {
            accmtMainRecordService.save(dos);
        }

        // 保存累计区间表
        if (CollectionUtils.isNotEmpty(allAccmtPeriodList)) {
            // Periods in the returned set were already updated in place by batchCleanAccmtData.
            // Saving them again here would write the same id a second time.
            if(CollectionUtils.isNotEmpty(retainedPeriodIds)) {
                // 已更新的累计区间不用再保存
                allAccmtPeriodList.removeIf(dy-> retainedPeriodIds.contains(dy.getLong("id")));
            }
            if(CollectionUtils.isNotEmpty(allAccmtPeriodList)) {
                accmtMainPeriodService.save(allAccmtPeriodList);
            }
        }

    }

    /**
     * Does not delete anything itself. It wraps the file id and error date in a single
     * PERSON_RESIGN revise event and hands it to AccmtRecordReviseHelper, which decides what to
     * change from that date on.
     */
    @Override
    public void deleteRecordByAttFileBoIdAfterErrorDate(Long attFileBoId, Date errorDate) {
        // 触发累积数据的修正
        AccmtRecordReviseEvent event = new AccmtRecordReviseEvent();
        event.setType(AccmtRecordReviseEvent.Type.PERSON_RESIGN);
        event.setBeforeAttFileBoId(attFileBoId);
        // The Date is converted to a LocalDate, so any time-of-day part of errorDate is dropped.
        event.setHappenDate(WTCDateUtils.toLocalDate(errorDate));
        AccmtRecordReviseHelper.batchReviseAfterEventHappen(Collections.singletonList(event));
    }

    @Override
    public void doCalDataClean(List<AttSubject> attSubjects, String version) {

    }

    @Override
    public void doCalDataClean(List<AttSubject> attSubjects,
                               Map<Long, Tuples.Tuple2<LocalDate, LocalDate>> actualCalScopeMap) {
    }

    /**
     * 构造累计明细(日)记录表数据（当前包中参与累计的项目）
     * @param accumulationRecordList 参与累计的记录
     * @param packageInfo 数据包信息
     * @param outOfRangeDataMap 累计区间之外差值数据
     * @param periodIdToDyMap 累计区间ID和累计区间
     * @return 记录表实体，无累计记录时为null
     */
    private RecordDbEntity buildRecordDbEntity(List<AttRecordModel> accumulationRecordList, DataPackageInfo packageInfo,
                                               Map<Long, OutOfRangeValue> outOfRangeDataMap,
                                               Map<Long, DynamicObject> periodIdToDyMap) {
        // 保存记录表(日)
        DynamicObjectCollection accmtRecordList = new DynamicObjectCollection();
        // 计算日历史记录
        DynamicObjectCollection accmtRecordHisList = new DynamicObjectCollection();
        // Returning null rather than an empty entity lets buildAccmtRecords skip the wrapper
        // entirely.
        if (CollectionUtils.isEmpty(accumulationRecordList)) {
            return null;
        }
        RecordDbEntity recordDbEntity = new RecordDbEntity();
        Map<String, Object> initParams = packageInfo.getInitParams();
        AccumulationInfo accumulationInfo = (AccumulationInfo)initParams.get("ACCMT_INIT");
        // Records with no AccumulationEle for their file, date and item are skipped. So an entity
        // can come back with empty lists even when the input list is not empty.
        for (AttRecordModel attRecordModel : accumulationRecordList) {
            Long attItemId = attRecordModel.getAttItemId();
            Date ownDate = packageInfo.getOwnDate();
            Long attFileBid = packageInfo.getAttFileid();
            AccumulationEle ele = accumulationInfo.getAccumulationEle(attFileBid, ownDate, attItemId);
            if (ele == null) {
                continue;
            }
            // 记录表
            AccmtDetailDailyParam accmtDetailDailyParam = new AccmtDetailDailyParam();
            accmtDetailDailyParam.setPackageInfo(packageInfo);
            // The shared outOfRangeDataMap and periodIdToDyMap travel inside the param object, and
            // the build methods below fill both as a side effect of building each detail row.
            accmtDetailDailyParam.setOutOfRangeDataMap(outOfRangeDataMap);
            accmtDetailDailyParam.setPeriodIdToDyMap(periodIdToDyMap);
            accmtDetailDailyParam.setAttRecordModel(attRecordModel);
            accmtDetailDailyParam.setAccumulationEle(ele);
            DynamicObject accmtRecordDy = getBaseAccumulateDailyData(accmtDetailDailyParam);
            accmtRecordList.add(accmtRecordDy);

            // 历史表
            if (isSaveDailyHis()) {
                // The history row is a copy taken at build time. Later changes to the main row,
                // such as the valuelong adjustment in appendOutOfRangeRecords, do not reach this
                // copy.
                DynamicObject accmtRecordHisDy = BusinessDataServiceHelper.newDynamicObject("wtte_accmtrecordhis");
                HRDynamicObjectUtils.copy(accmtRecordDy, accmtRecordHisDy);
                accmtRecordHisList.add(accmtRecordHisDy);
            }
        }

        recordDbEntity.setAccmtRecordList(accmtRecordList);
        recordDbEntity.setAccmtRecordHisList(accmtRecordHisList);
        return recordDbEntity;
    }

    /**
     * 明细数据动态实体对象组装
     * @param accmtDetailDailyParam  累计计算参数
     * @param baseDy 单个考勤项目的累计明细DynamicObject
     */
    private void getDetailAccumulateDailyData(AccmtDetailDailyParam accmtDetailDailyParam, DynamicObject baseDy) {
        AttRecordModel attRecordModel = accmtDetailDailyParam.getAttRecordModel();
        DataPackageInfo packageInfo = accmtDetailDailyParam.getPackageInfo();
        Map<Long, OutOfRangeValue> outOfRangeDataMap = accmtDetailDailyParam.getOutOfRangeDataMap();
        Map<Long, DynamicObject> periodIdToDyMap = accmtDetailDailyParam.getPeriodIdToDyMap();
        AccumulationEle ele = accmtDetailDailyParam.getAccumulationEle();
        Long attItemId = attRecordModel.getAttItemId();
        Date ownDate = packageInfo.getOwnDate();
        Long attFileBid = packageInfo.getAttFileid();

        // 累计区间id，不存在时新生成
        baseDy.set("accmtperiodid", getAccmtPeriodIdOnCondition(attItemId, ele));

        // 最后一天 累积周期结束日期
        AttSubject.AttSubjectEntry attSubjectEntry = packageInfo.getAttSubjectEntry();
        // The out-of-range key is the subject entry's file BoId, while the detail row below stores
        // the package's file id.
        long attFileBoid = attSubjectEntry.getAttFileBoid();
        Date accmtActEndDate = ele.getAccmtActEndDate();
        // Falls back to the nominal period end date when there is no actual end date, so the
        // carry-forward window always has an end.
        if (accmtActEndDate==null){
            accmtActEndDate = ele.getAccmtEndDate();
        }
        OutOfRangeValue outOfRangeValue = outOfRangeDataMap.get(attFileBoid);
        if (outOfRangeValue == null || !WTCDateUtils.isSameDate(outOfRangeValue.getLastDay(), ownDate)) {
            outOfRangeValue = new OutOfRangeValue();
            outOfRangeValue.setLastDay(ownDate);
        }
        Map<Long, AccmtItemOutOfRangeValue> lastDayDiffMap = outOfRangeValue.getLastDayDiffMap();
        AccmtItemOutOfRangeValue accmtItemOutOfRangeValue = new AccmtItemOutOfRangeValue();
        accmtItemOutOfRangeValue.setPeriodEndDate(accmtActEndDate);
        accmtItemOutOfRangeValue.setLastDayDiff(ele.getDiffValue());
        accmtItemOutOfRangeValue.setAttItemId(attItemId);
        lastDayDiffMap.put(attItemId, accmtItemOutOfRangeValue);
        // Items of the same file on the same day share one OutOfRangeValue; a different day
        // replaces the file's earlier value.
        outOfRangeDataMap.put(attFileBoid, outOfRangeValue);
        // When the day being computed is the period's end date, no later days remain in the period
        // to adjust, so the item's difference is removed again.
        if (WTCDateUtils.isSameDate(ownDate, accmtActEndDate)) {
            lastDayDiffMap.remove(attItemId);
        }
        Long timeBuckId = attRecordModel.getTimeBuckId();
        long attItemFid = attRecordModel.getAttItemFid();
        baseDy.set("owndate", ownDate);
        baseDy.set("attitemid", attItemId);
        baseDy.set("sourceattitemids", timeBuckId);
        baseDy.set("attitemvid", attItemFid);
        baseDy.set("attfileid", attFileBid);

        // Runs last so the period summary is built from the same AccumulationEle and record model
        // as this detail row.
        setAccumutData(packageInfo, baseDy, attRecordModel, ele, periodIdToDyMap);

    }

    /**
     * 构造累计值明细（日）记录数据及对应的累计区间DynamicObject
     */
    private void setAccumutData(DataPackageInfo packageInfo, DynamicObject detail,
                                          AttRecordModel model, AccumulationEle ele,
                                          Map<Long, DynamicObject> periodIdToDyMap) {
        // recordvalue takes the element's new value and valuelong its running sum, so the detail
        // row carries both the day's value and the running total.
        detail.set("recordvalue", ele.getNewValue());
        String accmtDimension = ele.getAccmtDimension();
        detail.set("accmtdimension", accmtDimension);
        Date accmtActStartDate = ele.getAccmtActStartDate();
        detail.set("accmtactstartdate", accmtActStartDate);
        // 累积区间
        Date accmtStartDate = ele.getAccmtStartDate();
        Date accmtEndDate = ele.getAccmtEndDate();
        detail.set("accmtstartdate", accmtStartDate);
        detail.set("accmtenddate", accmtEndDate);
        detail.set("cycsetid", ele.getCysSetId());
        detail.set("periodnum",ele.getPeriodNum());
        detail.set("sourceattitemids", model.getTimeBuckId());
        detail.set("valuelong", ele.getRecordSumValue());
        // 以项目(周期)为单位构造周期汇总数据
        DynamicObject periodSumDy = getBaseAccumulatePeriodData(packageInfo);
        getDetailAccumulatePeriodData(model, periodSumDy, ele);
        periodSumDy.set("valuelong",ele.getPeriodValue());
        // Resolved again instead of read from the detail row; the cache makes both lookups return
        // the same id.
        Long periodSumDyId = getAccmtPeriodIdOnCondition(model.getAttItemId(), ele);
        periodSumDy.set("id", periodSumDyId);
        // A later record of the same period replaces this object in the map, so the saved summary
        // reflects the last record processed for that id.
        periodIdToDyMap.put(periodSumDyId,periodSumDy);
    }


    /**
     * Resolution order: the element's stored id, then the instance cache, then a new id from
     * DB.genLongId that is cached under the key. Example: for a new file 101, item 55, period 3,
     * the first call generates an id and later calls in any batch on this instance return it.
     */
    private Long getAccmtPeriodIdOnCondition(long attItemId, AccumulationEle ele) {
        Long accmtPeriodId = ele.getAccmtPeriodId();
        if (accmtPeriodId != null && accmtPeriodId != 0L) {
            return accmtPeriodId;
        }

        Long attFileBoId = ele.getAttFileBoId();
        Integer periodNum = ele.getPeriodNum();
        // The period number is part of the cache key. Without it, different periods of the same
        // item would collide, so a null here throws WtesBizException.
        if (periodNum == null) {
            throw new WtesBizException("getAccmtPeriodIdOnCondition periodNum is null");
        }
        String key = attFileBoId + "$" + attItemId + "$" + periodNum;
        accmtPeriodId = attItemToAccmtPeriodIdMap.get(key);

        if (accmtPeriodId == null) {
            accmtPeriodId = DB.genLongId("wtte_accmtperiod");
            attItemToAccmtPeriodIdMap.put(key, accmtPeriodId);
        }
        return accmtPeriodId;
    }

    /**
     * 获取累计明细的主键id，同一云档案、项目、日期复用同一id
     *
     * @param attItemId 考勤项目id
     * @param ele 累计数据
     * @param ownDate 归属日期
     * @return 累计明细主键id
     */
    private Long getAccmtDailyIdOnCondition(long attItemId, AccumulationEle ele, Date ownDate) {
        Long accmtDailyId = ele.getId();
        if (accmtDailyId != null) {
            return accmtDailyId;
        }

        Long attFileBoId = ele.getAttFileBoId();
        String key = attFileBoId + "$" + attItemId + "$" + ownDate;
        accmtDailyId = attItemToAccmtDailyIdMap.get(key);
        if (accmtDailyId == null) {
            accmtDailyId = DB.genLongId("wtte_accmtrecord");
            attItemToAccmtDailyIdMap.put(key, accmtDailyId);
        }
        return accmtDailyId;

    }

    // 是否为累积周期开始日或云档案开始日
    private boolean isBoStartDate(Date ownDate, Date accmtStartDate, LocalDate startDateOfAttFileBo){
        return WTCDateUtils.isSameDate(ownDate,accmtStartDate)||
                WTCDateUtils.isSameDate(ownDate,WTCDateUtils.toDate(startDateOfAttFileBo));
    }

    // 是否为累积周期结束日或云档案结束日
    private boolean isBoEndDate(Date ownDate, Date accmtEndDate, LocalDate endDateOfAttFileBo){
        return WTCDateUtils.isSameDate(ownDate,accmtEndDate) ||
                WTCDateUtils.isSameDate(ownDate,WTCDateUtils.toDate(endDateOfAttFileBo));
    }

    /**
     * 构造累计值区间汇总表明细数据
     *
     * @param model          日考勤临时数据模型
     * @param periodSumDy    periodSumDy
     * @param ele            累计数据
     * @return periodSumDy
     */
    private DynamicObject getDetailAccumulatePeriodData(AttRecordModel model,DynamicObject periodSumDy, AccumulationEle ele) {
        Long attItemId = model.getAttItemId();
        long attItemFid = model.getAttItemFid();
        // 当前累计项目ID
        periodSumDy.set("attitemid", attItemId);
        // 当前累计项目VID
        periodSumDy.set("attitemvid", attItemFid);
        // 累计值汇总
        periodSumDy.set("valuelong", ele.getPeriodValue());
        String accmtDimension = ele.getAccmtDimension();
        periodSumDy.set("accmtdimension", accmtDimension);

        // 实际累积周期开始日期
        Date accmtActStartDate = ele.getAccmtActStartDate();
        periodSumDy.set("accmtactstartdate", accmtActStartDate);
        // 实际累积周期结束日期
        periodSumDy.set("accmtactenddate", ele.getAccmtActEndDate());
        // 累积周期开始日期
        Date accmtStartDate = ele.getAccmtStartDate();
        periodSumDy.set("accmtstartdate", accmtStartDate);
        // 累积周期结束日期
        Date accmtEndDate = ele.getAccmtEndDate();
        periodSumDy.set("accmtenddate", accmtEndDate);
        // 累积周期单位
        periodSumDy.set("accmtcycunit", ele.getAccmtCycUnit());
        // 数据来源：0核算生成
        periodSumDy.set("datasource", "0");
        periodSumDy.set("cycsetid", ele.getCysSetId());
        periodSumDy.set("periodnum", ele.getPeriodNum());
        return periodSumDy;
    }

    /**
     * 构造累计值区间汇总表基础数据
     *
     * @param packageInfo    数据包
     * @return periodSumDy
     */
    private DynamicObject getBaseAccumulatePeriodData(DataPackageInfo packageInfo) {
        DynamicObject periodSumDy =  BusinessDataServiceHelper.newDynamicObject("wtte_accmtperiod");
        Long attPersonId = packageInfo.getAttPersonId();

        String version = packageInfo.getVersion();
        Long attFileid = packageInfo.getAttFileid();
        Long attFileVid = packageInfo.getAttFileVid();
        Long org = packageInfo.getOrg();
        Date calculateDate = packageInfo.getCalculateDate();
        Long calculatorId = packageInfo.getCalculatorId();
        // 员工
        periodSumDy.set("employeeid", attPersonId);
        // 考勤组织
        periodSumDy.set("orgid", org);
        // 计算方案版本
        periodSumDy.set("versionid", version);
        // 人员云档案id
        periodSumDy.set("attfileid", attFileid);
        // 人员云档案vid
        periodSumDy.set("attfilevid", attFileVid);
        // 计算时间
        periodSumDy.set("calculatedate", calculateDate);
        // 计算人
        periodSumDy.set("reckoner", calculatorId);
        // 创建时间(默认为计算时间)
        periodSumDy.set("createtime", calculateDate);
        setRedundantField(packageInfo, periodSumDy);

        return periodSumDy;
    }

    /**
     * 构造累计值明细（日）记录表数据
     * @param accmtDetailDailyParam 累计计算参数
     * @return accmtRecordDy
     */
    private DynamicObject getBaseAccumulateDailyData(AccmtDetailDailyParam accmtDetailDailyParam) {
        AttRecordModel attRecordModel = accmtDetailDailyParam.getAttRecordModel();
        DataPackageInfo packageInfo = accmtDetailDailyParam.getPackageInfo();

        Long attPersonId = packageInfo.getAttPersonId();
        Date ownDate = packageInfo.getOwnDate();
        Long attItemId = attRecordModel.getAttItemId();
        AccumulationEle ele = accmtDetailDailyParam.getAccumulationEle();

        DynamicObject base = BusinessDataServiceHelper.newDynamicObject("wtte_accmtrecord");
        // 基础数据
        Long org = packageInfo.getOrg();
        String version = packageInfo.getVersion();
        Long attFileid = packageInfo.getAttFileid();
        Long attFileVid = packageInfo.getAttFileVid();
        Date calculateDate = packageInfo.getCalculateDate();
        Long calculatorId = packageInfo.getCalculatorId();
        base.set("id", getAccmtDailyIdOnCondition(attItemId, ele, ownDate));
        // 员工Id
        base.set("employeeid", attPersonId);
        // 组织
        base.set("orgid", org);
        // 自然日
        base.set("owndate", ownDate);
        // 计算方案版本
        base.set("versionid", version);
        // 人员云档案id
        base.set("attfileid", attFileid);
        // 人员云档案vid
        base.set("attfilevid", attFileVid);
        // 计算日期
        base.set("calculatedate", calculateDate);
        // 计算人
        base.set("reckoner", calculatorId);
        // 创建时间
        base.set("createtime", attRecordModel.getCalDate());

        getDetailAccumulateDailyData(accmtDetailDailyParam, base);
        setRedundantField(packageInfo, base);
        return base;
    }

    /**
     * Copies the package's organisation and assignment snapshot fields onto either entity. The
     * getters are unboxed into long, so a null value from the package would throw here; isprimary
     * stays a Boolean and may be null.
     */
    private void setRedundantField(DataPackageInfo packageInfo, DynamicObject base) {
        long departmentVid = packageInfo.getDepartmentVid();
        long companyVid = packageInfo.getCompanyVid();
        long positionVid = packageInfo.getPositionVid();
        long jobVid = packageInfo.getJobVid();
        long affiliateadminorgvid = packageInfo.getAffiliateadminorgvid();
        long assignment = packageInfo.getAssignment();
        long empposorgrel = packageInfo.getEmpposorgrel();
        Boolean isPrimary = packageInfo.getPrimary();
        base.set("companyvid", companyVid);
        base.set("departmentvid", departmentVid);
        base.set("jobvid", jobVid);
        base.set("positionvid", positionVid);
        base.set("affiliateadminorgvid", affiliateadminorgvid);
        base.set("assignment", assignment);
        base.set("empposorgrel", empposorgrel);
        base.set("isprimary", isPrimary);
    }

    @Override
    public String getServiceReportNodeName() {
        return "AccumulateRecordSaveServiceImpl";
    }

    /**
     * 清理相关累计数据：
     * 1.累计明细(日)：删除本次计算范围内的明细，保留停薪留职期间及计算范围外的明细
     * 2.累计区间：有保留明细的区间更新累计值，无保留明细的区间删除
     * @return 有保留明细的累计区间id
     */
    private Set<Long> batchCleanAccmtData(Map<Long, Date[]> attFileBoIdDateRangeMap, Set<Long> accmtRecordIds,
                                          Map<Long, DynamicObject> periodIdToDyMap) {
       if (attFileBoIdDateRangeMap.isEmpty()) {
            return Collections.emptySet();
        }

        // 分批删除的大小，默认20万，可配置
        int batchSize = WTCAppContextHelper.getWTCParamWithSystemCompat().getIntValue("kd.wtc.wtes.accmt.record.clean.batchSize", 200000);
        Set<Long> allAttFileBoIds = attFileBoIdDateRangeMap.keySet();
        List<AttStateInfoBO> attStateInfoBOS =
            AttStateInfoService.getInstance().queryAttStateInfoByBoid(new ArrayList<>(allAttFileBoIds));
        // Only files with a storageTo date enter the map. When a file has several entries, the
        // first one wins.
        Map<Long, Date> storageToMap = attStateInfoBOS.stream()
            .filter(info -> Objects.nonNull(info) && null != info.getStorageTo())
            .collect(Collectors.toMap(AttStateInfoBO::getFileBoid, AttStateInfoBO::getStorageTo, (oldValue, newValue) -> oldValue));

       // 全局日期范围
        Date globalMinDate = null;
        Date globalMaxDate = null;
        // The global window only narrows the database query. Each period is then checked against
        // its own file's range below, so files with different ranges do not pick up each other's
        // periods.
        for (Date[] range : attFileBoIdDateRangeMap.values()) {
            globalMinDate = (globalMinDate == null || range[0].before(globalMinDate)) ? range[0] : globalMinDate;
            globalMaxDate = (globalMaxDate == null || range[1].after(globalMaxDate)) ? range[1] : globalMaxDate;
        }
        QFilter attFileFilter = new QFilter("attfileid", "in", allAttFileBoIds);

        // ==================== 累计区间清理 ================================
        // 查询与计算日期存在交集的累计区间（区间起始日期 <= 本次计算最大日期 AND 区间结束日期 >= 本次计算最小日期）
        QFilter periodStartFilter = new QFilter("accmtstartdate", "<=", globalMaxDate);
        QFilter periodEndFilter = new QFilter("accmtenddate", ">=", globalMinDate);
        QFilter dataSourceFilter = new QFilter("datasource", "=", '0');

        DynamicObject[] periodRecords = accmtMainPeriodService.queryOriginalArray(
            "id,attfileid,accmtstartdate,accmtenddate",
            new QFilter[]{attFileFilter, periodStartFilter, periodEndFilter, dataSourceFilter});
        Set<Long> periodIdsToProcess = Sets.newHashSet();
        Set<Long> matchedAttFileBoIds = Sets.newHashSet();
        if (periodRecords != null && periodRecords.length > 0) {
            for (DynamicObject dy : periodRecords) {
                long attFileBoId = dy.getLong("attfileid");
                // 确保找到对应的[min, max]日期范围
                Date[] range = attFileBoIdDateRangeMap.get(attFileBoId);
                if (range != null) {
                    Date accmtStartDate = dy.getDate("accmtstartdate");
                    Date accmtEndDate = dy.getDate("accmtenddate");
                    // [accmtStartDate, accmtEndDate] 与 [range[0], range[1]] 存在交集
                    if (accmtStartDate.getTime() <= range[1].getTime() && accmtEndDate.getTime() >= range[0].getTime()) {
                        periodIdsToProcess.add(dy.getLong("id"));
                        matchedAttFileBoIds.add(attFileBoId);
                    }
                }
            }
        }
        if (LOG.isDebugEnabled()) {
            LOG.debug("batchCleanAccmtData_step3_periodIdsToProcess={}_matchedFiles={}", periodIdsToProcess, matchedAttFileBoIds);
        }

        // ==================== 累计明细清理 ================================
        // 累计明细待删除
        Set<Long> dailyIdsToDelete = Sets.newHashSet();
        // 保留的最大日期对应的 valuelong，key=累计区间pk, value=累计值
        Map<Long, BigDecimal> periodIdToRetainedMaxValue = Maps.newHashMap();
        // 保留的 owndate (最大值)，key=累计区间pk, value=owndate
        Map<Long, Date> periodIdToRetainedMaxDate = Maps.newHashMap();
        // 有保留明细的累计区间
        Set<Long> periodIdsWithRetainedData = Sets.newHashSet();
        // Only detail rows that point at an overlapping period are classified here. Files whose
        // periods all fail the overlap test are handled by the date-range delete at the end.
        if (!periodIdsToProcess.isEmpty()) {
            QFilter periodIdFilter = new QFilter("accmtperiodid", "in", periodIdsToProcess);
            DynamicObject[] dailyRecords = accmtMainRecordService.queryOriginalArray(
                "id,attfileid,owndate,accmtperiodid,valuelong", new QFilter[]{attFileFilter, periodIdFilter});

            if (dailyRecords != null) {
                for (DynamicObject dy : dailyRecords) {
                    long fileBoId = dy.getLong("attfileid");
                    Date ownDate = dy.getDate("owndate");
                    long dailyId = dy.getLong("id");
                    long periodId = dy.getLong("accmtperiodid");

                    Date storageTo = storageToMap.get(fileBoId);
                    // Rows dated on or before storageTo are always kept, whatever the calculation
                    // range, and they make their period count as retained.
                    boolean inStorageRange = storageTo != null && ownDate.getTime() <= storageTo.getTime();
                    if (inStorageRange) {
                        // 停薪留职日期之前的累计记录不删除
                        periodIdsWithRetainedData.add(periodId);
                        updateRetainedMax(periodIdToRetainedMaxValue, periodIdToRetainedMaxDate, periodId, ownDate, dy.getBigDecimal("valuelong"));
                    } else {
                        Date[] dateRange = attFileBoIdDateRangeMap.get(fileBoId);
                        if (dateRange == null) {
                            dailyIdsToDelete.add(dailyId);
                        } else if (periodIdToDyMap.containsKey(periodId)) {
                            // 本次计算产生了该累计区间：删除计算范围内的明细
                            if (ownDate.getTime() >= dateRange[0].getTime() && ownDate.getTime() <= dateRange[1].getTime()) {
                                dailyIdsToDelete.add(dailyId);
                            } else {
                                periodIdsWithRetainedData.add(periodId);
                                updateRetainedMax(periodIdToRetainedMaxValue, periodIdToRetainedMaxDate, periodId, ownDate, dy.getBigDecimal("valuelong"));
                            }
                        } else {
                            // 本次计算未产生该累计区间：删除计算起始日期及之后的明细
                            if (ownDate.getTime() >= dateRange[0].getTime()) {
                                dailyIdsToDelete.add(dailyId);
                            } else {
                                periodIdsWithRetainedData.add(periodId);
                                updateRetainedMax(periodIdToRetainedMaxValue, periodIdToRetainedMaxDate, periodId, ownDate, dy.getBigDecimal("valuelong"));
                            }
                        }
                    }
                }
            }
        }
        if (LOG.isDebugEnabled()) {
            LOG.debug("batchCleanAccmtData_step4_dailyToDelete={}_retainedPeriods={}_retainedValues={}"
                    , dailyIdsToDelete.size(), periodIdsWithRetainedData, periodIdToRetainedMaxValue);
        }
        // 合并本次计算产生的明细id后分批删除
        dailyIdsToDelete.addAll(accmtRecordIds);
        if (!dailyIdsToDelete.isEmpty()) {
            List<Long> dailyIdList = new ArrayList<>(dailyIdsToDelete);
            int dailyTotal = dailyIdList.size();
            // Example: 450000 ids with a batch size of 200000 are deleted in three calls covering
            // 200000, 200000 and 50000 ids.
            for (int i = 0; i < dailyTotal; i += batchSize) {
                List<Long> batch = dailyIdList.subList(i, Math.min(i + batchSize, dailyTotal));
                accmtMainRecordService.delete(batch.toArray());
            }
        }

        Set<Long> periodIdsToDelete = Sets.newHashSet();
        // 更新有保留明细的累计区间的累计值、实际结束日期、计算日期
        if (!periodIdsWithRetainedData.isEmpty()) {
            QFilter updateFilter = new QFilter("id", "in", periodIdsWithRetainedData);
            DynamicObject[] periodDys = accmtMainPeriodService.loadDynamicObjectArray(new QFilter[]{updateFilter});
            if (periodDys != null && periodDys.length > 0) {
                List<DynamicObject> toUpdate = Lists.newArrayListWithCapacity(periodDys.length);
                for (DynamicObject dy : periodDys) {
                    long periodId = dy.getLong("id");

                    // 本次计算产生的累计区间
                    DynamicObject calPeriodDy = periodIdToDyMap.get(periodId);
                    // A period built in this batch takes its new total, calculation date and any
                    // non-null actual end date from the built object. saveAccumulateRecord then
                    // skips it, so the stored row is updated instead of inserted.
                    if (calPeriodDy != null) {
                        // 用本次计算结果更新累计值、实际结束日期、计算时间
                        dy.set("valuelong", calPeriodDy.getBigDecimal("valuelong"));
                        if (calPeriodDy.getDate("accmtactenddate") != null) {
                            dy.set("accmtactenddate", calPeriodDy.getDate("accmtactenddate"));
                        }
                        dy.set("calculatedate", calPeriodDy.getDate("calculatedate"));
                    } else {
                        // 本次计算没有产生累计区间，更新累计值、实际结束日期，计算日期不更新
                        BigDecimal retainedValue = periodIdToRetainedMaxValue.get(periodId);
                        if (retainedValue != null) {
                            dy.set("valuelong", retainedValue);
                        }
                        Date retainedMaxDate = periodIdToRetainedMaxDate.get(periodId);
                        if (retainedMaxDate != null) {
                            dy.set("accmtactenddate", retainedMaxDate);
                        }
                    }
                    toUpdate.add(dy);
                }
                if (!toUpdate.isEmpty()) {
                    accmtMainPeriodService.update(toUpdate.toArray(new DynamicObject[0]));
                }
            }
        }

        // 累计区间已经无相应累计记录时，需要清除该累计区间
        for (Long periodId : periodIdsToProcess) {
            if (!periodIdsWithRetainedData.contains(periodId)) {
                periodIdsToDelete.add(periodId);
            }
        }
        if (!periodIdsToDelete.isEmpty()) {
            List<Long> periodIdList = new ArrayList<>(periodIdsToDelete);
            int periodTotal = periodIdList.size();
            for (int i = 0; i < periodTotal; i += batchSize) {
                List<Long> batch = periodIdList.subList(i, Math.min(i + batchSize, periodTotal));
                accmtMainPeriodService.delete(batch.toArray());
            }
        }
        // 未匹配到累计区间的云档案，按计算日期范围删除累计明细（日）表数据
        for (Map.Entry<Long, Date[]> entry : attFileBoIdDateRangeMap.entrySet()) {
            if (!matchedAttFileBoIds.contains(entry.getKey())) {
                long boId = entry.getKey();
                Date startDate = entry.getValue()[0];
                // 停薪留职时调整开始日期，不清理停薪留职日期之前的数据
                Date storageTo = storageToMap.get(boId);
                // Example: range Mar 1–Mar 31 with storageTo Mar 10 deletes Mar 11–Mar 31. With
                // storageTo Apr 2 the start becomes Apr 3, which is after Mar 31, so the file is
                // skipped.
                if (storageTo != null && storageTo.getTime() >= startDate.getTime()) {
                    startDate = WTCDateUtils.addDays(storageTo, 1);
                }
                if (startDate.getTime() > entry.getValue()[1].getTime()) {
                    continue;
                }
                QFilter singleFileFilter = new QFilter("attfileid", "=", boId);
                QFilter ownDateStart = new QFilter("owndate", ">=", startDate);
                QFilter ownDateEnd = new QFilter("owndate", "<=", entry.getValue()[1]);
                accmtMainRecordService.deleteByFilter(new QFilter[]{singleFileFilter, ownDateStart, ownDateEnd});
            }
        }
        return periodIdsWithRetainedData;
    }

    /**
     * Keeps the value of the latest-dated row per period. On equal dates the row seen first stays,
     * because only a strictly later date replaces the stored entry.
     */
    private static void updateRetainedMax(Map<Long, BigDecimal> valueMap, Map<Long, Date> dateMap,
                                          long periodId, Date ownDate, BigDecimal value) {
        Date prevMaxDate = dateMap.get(periodId);
        if (prevMaxDate == null || ownDate.getTime() > prevMaxDate.getTime()) {
            valueMap.put(periodId, value);
            dateMap.put(periodId, ownDate);
        }
    }
}
