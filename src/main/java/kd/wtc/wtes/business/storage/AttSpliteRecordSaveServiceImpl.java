/*
 * Builds and stores one day's attendance results per person: each wrapper's list of AttRecordModel
 * becomes one wtte_attrecordbase main row plus one wtte_attrecorddetail row per model, with
 * matching history rows built alongside. storeBatch gathers the rows for the whole batch, lets the
 * TieSaveDailyDataExtPlugin extension see main rows paired with their details, saves the live
 * tables, and then saves the history tables only when the system parameter is switched on. Details
 * are tied to their main row through the attmain field, which carries the main row's generated id.
 * The delete and cleanup methods find main ids first and then remove main and detail rows by those
 * ids.
 */
package kd.wtc.wtes.business.storage;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DB;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.sdk.wtc.wtes.business.tie.core.chain.TieContentPersistentExt;
import kd.sdk.wtc.wtes.business.tie.persistent.daily.BeforeSaveDailyDataResultEventArgs;
import kd.sdk.wtc.wtes.business.tie.persistent.daily.TieSaveDailyDataExtPlugin;
import kd.sdk.wtc.wtes.business.tie.persistent.utils.TieDataResultExt;
import kd.sdk.wtc.wtes.business.tie.persistent.utils.TieDataResultRelExt;
import kd.sdk.wtc.wtes.business.tie.persistent.utils.TieDataResultUtils;
import kd.wtc.wtbs.business.extplugin.WTCPluginProxyFactory;
import kd.wtc.wtbs.business.subject.AttSubject;
import kd.wtc.wtbs.common.util.SystemParamQueryUtil;
import kd.wtc.wtbs.common.util.Tuples;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.wtes.common.calreport.CalcReportConstantsEnum;
import kd.wtc.wtes.business.ext.model.daily.TieContentPersistentExtImpl;
import kd.wtc.wtes.business.model.AttRecordModel;
import kd.wtc.wtes.business.model.DataPackageInfo;
import kd.wtc.wtes.business.model.RecordDbEntity;
import kd.wtc.wtes.business.service.IDataPackageStoreService;
import kd.wtc.wtes.business.util.WtesHRBaseTimeWatchUtil;
import kd.wtc.wtes.common.util.CollectionUtils;

/**
 * 计算结果-考勤记录保存
 */
public class AttSpliteRecordSaveServiceImpl implements IDataPackageStoreService {

    /**
     * Four static helpers, one per entity (live main, live detail, history main, history detail),
     * shared by every instance; each is created through WtesHRBaseTimeWatchUtil under a name made
     * of this class name plus the entity name.
     */
    private static HRBaseServiceHelper attMainRecordService = WtesHRBaseTimeWatchUtil.create(AttSpliteRecordSaveServiceImpl.class.getName() + "." + "wtte_attrecordbase", "wtte_attrecordbase");
    private static HRBaseServiceHelper attDetailRecordService = WtesHRBaseTimeWatchUtil.create(AttSpliteRecordSaveServiceImpl.class.getName() + "." + "wtte_attrecorddetail", "wtte_attrecorddetail");
    private static HRBaseServiceHelper attMainRecordHisService = WtesHRBaseTimeWatchUtil.create(AttSpliteRecordSaveServiceImpl.class.getName() + "." + "wtte_attrecordbasehis", "wtte_attrecordbasehis");
    private static HRBaseServiceHelper attDetailRecordHisService = WtesHRBaseTimeWatchUtil.create(AttSpliteRecordSaveServiceImpl.class.getName() + "." + "wtte_attrecorddetailhis", "wtte_attrecorddetailhis");

    /**
     * 获取是否保存历史表
     */
    private static Boolean isSaveHis() {
        // Reads the wtte application parameter checkboxfield; Boolean.TRUE.equals turns a null or
        // non-Boolean value into false, so history is written only when the parameter is exactly
        // true.
        return Boolean.TRUE.equals(SystemParamQueryUtil.getValueByAppNumAndKey("wtte", "checkboxfield"));
    }

    /**
     * 保存考勤记录
     *
     * @param mainObjList
     * @param deatailObjList
     */
    public void saveRecored(DynamicObjectCollection mainObjList, DynamicObjectCollection deatailObjList) {
        // Empty or null collections are skipped, so a batch whose wrappers all had no records
        // issues no save call.
        if (CollectionUtils.isNotEmpty(mainObjList)) {
            attMainRecordService.save(mainObjList);
        }
        if (CollectionUtils.isNotEmpty(deatailObjList)) {
            attDetailRecordService.save(deatailObjList);
        }
    }

    /**
     * 保存考勤记录历史
     *
     * @param mainObjHisList   主表数据
     * @param detailobjHisList 明细数据
     */
    public void saveRecoredHis(DynamicObjectCollection mainObjHisList, DynamicObjectCollection detailobjHisList) {
        // Unlike saveRecored there is no emptiness check here; storeBatch calls this only after it
        // has filled both lists in step with the live lists.
        attMainRecordHisService.save(mainObjHisList);
        attDetailRecordHisService.save(detailobjHisList);
    }


    @Override
    public void storeBatch(List<RecordAndPackageWrapper> recordAndPackageWrapperList) {
        // The early return also guarantees that get(0) further down has an element.
        if (recordAndPackageWrapperList.isEmpty()) {
            return;
        }
        DynamicObjectCollection mainObjList = new DynamicObjectCollection();
        DynamicObjectCollection detailObjList = new DynamicObjectCollection();
        DynamicObjectCollection mainObjHisList = new DynamicObjectCollection();
        DynamicObjectCollection detailObjHisList = new DynamicObjectCollection();
        // 构建要写入的考勤记录实体
        for (RecordAndPackageWrapper recordAndPackageWrapper : recordAndPackageWrapperList) {
            // A null entity means the wrapper carried no records, so it contributes no rows.
            RecordDbEntity recordDbEntity = builteRecordDbEntity(recordAndPackageWrapper.getList(), recordAndPackageWrapper.getPackageInfo());
            if (recordDbEntity == null) {
                continue;
            }
            DynamicObject dynamicObject = recordDbEntity.getMainObj();
            // builteRecordDbEntity always creates a main row, so this branch is taken for every
            // non-null entity, which keeps the live and history main lists the same length.
            if (dynamicObject != null) {
                mainObjList.add(dynamicObject);
                mainObjHisList.add(recordDbEntity.getMainObjHis());
            }
            DynamicObjectCollection dynamicObjectCollection = recordDbEntity.getDetailObj();
            if (CollectionUtils.isNotEmpty(dynamicObjectCollection)) {
                detailObjList.addAll(dynamicObjectCollection);
                detailObjHisList.addAll(recordDbEntity.getDetailObjHis());
            }
        }


        // The extension plugin runs before anything is written, using the first wrapper's package
        // info for the whole batch, so any changes it makes through the wrapped rows come before
        // the save.
        beforeSaveDailyDataResult(mainObjList, detailObjList, recordAndPackageWrapperList.get(0).getPackageInfo());
        // 保存考勤记录
        saveRecored(mainObjList, detailObjList);
        // 保存考勤历史记录
        if (isSaveHis()) {
            // TX.notSupported suspends any surrounding transaction, so the history rows are
            // written outside it and are not rolled back together with the live rows.
            try (TXHandle txHandle = TX.notSupported()) {
                saveRecoredHis(mainObjHisList, detailObjHisList);
            }
        }
    }

    private void beforeSaveDailyDataResult(DynamicObjectCollection mainObjList, DynamicObjectCollection detailObjList, DataPackageInfo packageInfo) {
        WTCPluginProxyFactory.create(TieSaveDailyDataExtPlugin.class, TieSaveDailyDataExtPlugin.class.getName())
            .invokeReplace(instance -> {
                // Sized to the main list because exactly one relation entry is added per main row.
                List<TieDataResultRelExt> tieDataResultRelExtList = new ArrayList<>(mainObjList.size());
                // 按主表ID分组明细
                Map<Long, List<DynamicObject>> detailObjectListMap = detailObjList.stream().collect(Collectors.groupingBy(ob -> ob.getLong("attmain")));
                mainObjList.forEach(mainObject -> {
                    // Main and detail rows are wrapped with separate black lists, dayMainBlackList
                    // and dayDetailBlackList.
                    TieDataResultExt tieDataResultExt = new TieDataResultExt(TieDataResultUtils.dayMainBlackList, mainObject);
                    List<DynamicObject> dynamicObjects = detailObjectListMap.getOrDefault(mainObject.getLong("id"), Collections.emptyList());
                    List<TieDataResultExt> tieDataResultExtList = dynamicObjects.stream().map(item -> new TieDataResultExt(TieDataResultUtils.dayDetailBlackList, item)).collect(Collectors.toList());
                    TieDataResultRelExt tieDataResultRelExt = new TieDataResultRelExt(tieDataResultExt, tieDataResultExtList);
                    tieDataResultRelExtList.add(tieDataResultRelExt);
                });

                // The persistence context given to the plugin is built from the package's init
                // params, so every main row in the batch shares the same context.
                TieContentPersistentExt tieContentPersistentExt = new TieContentPersistentExtImpl(packageInfo.getInitParams());
                BeforeSaveDailyDataResultEventArgs beforeSaveDailyDataResultEventArgs = new BeforeSaveDailyDataResultEventArgs(tieDataResultRelExtList, tieContentPersistentExt);
                instance.beforeSaveDailyDataResult(beforeSaveDailyDataResultEventArgs);

            });
    }


    @Override
    public void deleteRecordByAttFileBoIdAfterErrorDate(Long attFileBoId, Date errorDate) {
        // StorageUtil may return null, in which case nothing is deleted.
        QFilter qFilter = StorageUtil.generalErrorDateSql(attFileBoId, errorDate, "attfileid", "owndate");
        if (qFilter != null) {
            List<Object> pKIdList = getMainDeleteObj(qFilter);
            if (CollectionUtils.isNotEmpty(pKIdList)) {
                // Main rows are removed by the collected ids alone, while details of those mains
                // are limited further to owndate on or after errorDate.
                attMainRecordService.deleteByFilter(new QFilter[]{new QFilter("id", "in", pKIdList)});
                attDetailRecordService.deleteByFilter(new QFilter[]{new QFilter("attmain", "in", pKIdList).and("owndate", ">=", errorDate)});
            }
        }
    }

    private List<Object> getMainDeleteObj(QFilter qFilter) {
        // Only the id field is loaded, because the result serves only to build the in-lists for
        // the two deletes.
        DynamicObject[] dynamicObjects = attMainRecordService.query("id", new QFilter[]{qFilter});
        if (dynamicObjects != null && dynamicObjects.length > 0) {
            return Arrays.asList(dynamicObjects).stream().map(ob -> ob.get("id")).collect(Collectors.toList());
        }
        // Returns an empty list instead of null, so callers can test it with
        // CollectionUtils.isNotEmpty.
        return new ArrayList<>(0);
    }


    /**
     * 构建保存实体对象
     *
     * @param attRecordModelList
     * @param packageInfo        包装类
     */
    private RecordDbEntity builteRecordDbEntity(List<AttRecordModel> attRecordModelList, DataPackageInfo packageInfo) {
        // A null or empty model list yields null, which storeBatch treats as nothing to save.
        if (CollectionUtils.isEmpty(attRecordModelList)) {
            return null;
        }
        RecordDbEntity recordDbEntity = new RecordDbEntity();
        //主表
        DynamicObject mainDynamicObject = getBaseRecordData(attRecordModelList.get(0), packageInfo);
        recordDbEntity.setMainObj(mainDynamicObject);
        DynamicObject mainHis = BusinessDataServiceHelper.newDynamicObject("wtte_attrecordbasehis");
        //copy 自然属性字段到历史表中
        HRDynamicObjectUtils.copy(mainDynamicObject, mainHis);
        // The copy also brings over the live row's id, so a fresh id from the history sequence
        // replaces it; without this, both rows would carry the same key.
        mainHis.set("id", DB.genLongId("wtte_attrecordbasehis"));
        recordDbEntity.setMainObjHis(mainHis);

        //明细表，需要关联主表的ID
        DynamicObjectCollection detailHis = new DynamicObjectCollection();
        // Passes both the live and the history main ids so each detail row and its history twin
        // point to their own parent; detailHis is filled as a side effect.
        DynamicObjectCollection dynamicObjectCollection = getDeatilRecordData(mainDynamicObject.getLong("id"), mainHis.getLong("id"), attRecordModelList, packageInfo, detailHis);
        recordDbEntity.setDetailObj(dynamicObjectCollection);
        recordDbEntity.setDetailObjHis(detailHis);

        return recordDbEntity;
    }

    /**
     * 生成要保存的数据行
     *
     * @param attRecordModel 考勤记录
     * @param packageInfo    数据包装类
     */
    private DynamicObject getBaseRecordData(AttRecordModel attRecordModel, DataPackageInfo packageInfo) {
        Long attPersonId = packageInfo.getAttPersonId();
        Date ownDate = packageInfo.getOwnDate();
        DynamicObject base = BusinessDataServiceHelper.newDynamicObject("wtte_attrecordbase");

        Long org = packageInfo.getOrg();
        Long shiftId = packageInfo.getShiftId();
        String mode = packageInfo.getMode();
        String version = packageInfo.getVersion();
        Long attFileid = packageInfo.getAttFileid();
        Long attFileVid = packageInfo.getAttFileVid();

        Date calculateDate = packageInfo.getCalculateDate();
        Long calculatorId = packageInfo.getCalculatorId();

        Long attPeriodId = packageInfo.getAttPeriodId();

        String perAttPeriodId = packageInfo.getPerAttPeriodId();
        Long perAttPeriodPK = packageInfo.getPerAttPeriodPK();
        Date perAttBeginDate = packageInfo.getPerAttBeginDate();
        Date perAttEndDate = packageInfo.getPerAttEndDate();
        // The id is set before the row is returned because builteRecordDbEntity reads it straight
        // away to link the details.
        base.set("id", DB.genLongId("wtte_attrecordbase"));

        //version vid
        long departmentVid = packageInfo.getDepartmentVid();
        long companyVid = packageInfo.getCompanyVid();
        long positionVid = packageInfo.getPositionVid();
        long jobVid = packageInfo.getJobVid();
        long shiftFid = packageInfo.getShiftFid();
        long affiliateadminorgvid = packageInfo.getAffiliateadminorgvid();
        long assignment = packageInfo.getAssignment();
        long empposorgrel = packageInfo.getEmpposorgrel();
        Boolean isPrimary = packageInfo.getPrimary();

        base.set("employeeid", attPersonId);
        base.set("orgid", org);

        base.set("owndate", ownDate);
        base.set("datetype", attRecordModel.getDateType());
        base.set("dateattr", attRecordModel.getDateAttributeId());
        base.set("shiftid", shiftId);
        base.set("mode", mode);
        base.set("versionid", version);

        base.set("attfileid", attFileid);
        base.set("attfilevid", attFileVid);

        base.set("calculatedate", calculateDate);
        // Field naming does not follow the getters: perattperiodid receives getAttPeriodId, while
        // the per-person period id and pk go into attperattperiodid and attperattperiodpk.
        base.set("perattperiodid", attPeriodId);

        base.set("attperattperiodid", perAttPeriodId);
        base.set("attperattperiodpk", perAttPeriodPK);
        base.set("perperiodbegindate", perAttBeginDate);
        base.set("perperiodenddate", perAttEndDate);

        base.set("companyvid", companyVid);
        base.set("departmentvid", departmentVid);
        base.set("jobvid", jobVid);
        base.set("positionvid", positionVid);
        base.set("shiftvid", shiftFid);
        base.set("affiliateadminorgvid", affiliateadminorgvid);
        base.set("reckoner", calculatorId);
        // createtime is filled from the model's calculation date rather than the current time.
        base.set("createtime", attRecordModel.getCalDate());

        base.set("assignment", assignment);
        base.set("empposorgrel", empposorgrel);
        base.set("isprimary", isPrimary);

        base.set("effectivepoint", packageInfo.getAllEffectivePoint());
        return base;
    }

    /**
     * 获取考勤明细
     *
     * @param attMainId
     * @param attRecordModelList
     * @param packageInfo        包装类
     */
    private DynamicObjectCollection getDeatilRecordData(Long attMainId, Long attMainHisId, List<AttRecordModel> attRecordModelList, DataPackageInfo packageInfo, DynamicObjectCollection deatilHis) {
        DynamicObjectCollection dynamicObjectCollection = new DynamicObjectCollection();
        Date ownDate = packageInfo.getOwnDate();
        for (AttRecordModel model : attRecordModelList) {
            DynamicObject detail = BusinessDataServiceHelper.newDynamicObject("wtte_attrecorddetail");
            Boolean originalItem = model.getOriginalItem();
            Long attItemId = model.getAttItemId();
            BigDecimal value = model.getValue();
            BigDecimal valueSecond = model.getValueSecondDecimal();
            String valueString = model.getValueString();
            Long timeBuckId = model.getTimeBuckId();
            long attItemFid = model.getAttItemFid();
            detail.set("owndate", ownDate);
            // Stored as a code string: "0" when the model is an original item, "1" otherwise.
            detail.set("attitemtype", originalItem ? "0" : "1");
            detail.set("attitemid", attItemId);
            detail.set("value", value);
            detail.set("valuesecond", valueSecond);
            detail.set("valuestring", valueString);
            // An empty valueString gives 0; any other string is parsed as a BigDecimal, e.g.
            // "12.5" gives 12.5, and a string that is not a number makes the BigDecimal
            // constructor throw NumberFormatException.
            detail.set("valuelong", WTCStringUtils.isEmpty(valueString) ? 0 : new BigDecimal(valueString));

            detail.set("sourceattitemids", timeBuckId);
            detail.set("attitemvid", attItemFid);
            detail.set("attmain", attMainId);

            dynamicObjectCollection.add(detail);

            DynamicObject detailHis = BusinessDataServiceHelper.newDynamicObject("wtte_attrecorddetailhis");
            // Copying first and then overwriting attmain is required because the copied value
            // still points at the live main row.
            HRDynamicObjectUtils.copy(detail, detailHis);
            detailHis.set("attmain", attMainHisId);
            deatilHis.add(detailHis);
        }
        return dynamicObjectCollection;
    }


    @Override
    public String getServiceReportNodeName() {
        return CalcReportConstantsEnum.ATTRECORD_STORE_TIME.loadKDString();
    }

    @Override
    public void doCalDataClean(List<AttSubject> attSubjects, String version) {

    }

    @Override
    public void doCalDataClean(List<AttSubject> attSubjects, Map<Long, Tuples.Tuple2<LocalDate, LocalDate>> actualCalScopeMap) {
        // One filter per group of subjects, matched by attfileid and owndate within the actual
        // calculation scope; null means there is nothing to clean.
        QFilter[] filters = StorageUtil.transferClearQFilter(attSubjects, "attfileid", "owndate", actualCalScopeMap);
        if (filters != null) {
            // One shared date range, covering all subjects, is added to both deletes below.
            QFilter dateQFilter = generalDetailFilterByAttSubject(attSubjects);
            DynamicObject[][] dytdarr = new DynamicObject[filters.length][];
            for (int i = 0, len = filters.length; i < len; i++) {
                QFilter filter = filters[i];
                dytdarr[i] = attMainRecordService.query("id", new QFilter[]{filter});
            }
            // Flattens the per-filter query results into one array so that a single pair of
            // deletes can cover every filter.
            DynamicObject[] dynamicObjects = Arrays.stream(dytdarr).flatMap(Arrays::stream).toArray(DynamicObject[]::new);

            List<Object> mainIdList = Arrays.stream(dynamicObjects).map(ob -> ob.get("id")).collect(Collectors.toList());
            if (CollectionUtils.isNotEmpty(mainIdList)) {
                // Both deletes also require owndate inside the overall range, so a main row or
                // detail whose date falls outside the subjects' span is kept even when its id
                // matches.
                attMainRecordService.deleteByFilter(new QFilter[]{new QFilter("id", "in", mainIdList), dateQFilter});
                attDetailRecordService.deleteByFilter(new QFilter[]{new QFilter("attmain", "in", mainIdList), dateQFilter});
            }
        }
    }

    /**
     * Returns the span from the earliest start to the latest end across all subjects, or null for
     * an empty list; e.g. subjects running Jan 1–Jan 31 and Dec 15–Jan 20 give owndate between Dec
     * 15 and Jan 31.
     */
    private QFilter generalDetailFilterByAttSubject(List<AttSubject> attSubjects) {
        if (!CollectionUtils.isEmpty(attSubjects)) {
            LocalDate minOwnDate = attSubjects.get(0).getStartDate();
            LocalDate maxOwnDate = attSubjects.get(0).getEndDate();
            for (AttSubject attSubject : attSubjects) {
                if (minOwnDate.compareTo(attSubject.getStartDate()) > 0) {
                    minOwnDate = attSubject.getStartDate();
                }
                if (maxOwnDate.compareTo(attSubject.getEndDate()) < 0) {
                    maxOwnDate = attSubject.getEndDate();
                }
            }
            return new QFilter("owndate", ">=", WTCDateUtils.toDate(minOwnDate))
                    .and(new QFilter("owndate", "<=", WTCDateUtils.toDate(maxOwnDate)));
        }
        return null;
    }
}
