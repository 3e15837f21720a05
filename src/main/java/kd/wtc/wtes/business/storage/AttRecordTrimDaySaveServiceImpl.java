/*
 * Stores attendance-record adjustment results as wtte_daymovedetail rows. storeBatch walks each
 * package's record models and passes them to setData. setData turns every non-null trim result
 * that has an adjust into a row dated by the package owndate, and all rows are saved in one call.
 * The delete methods remove rows by attfilebase and revisiondate, combined through and with a
 * revisionhisid.datastatus = "1" condition.
 */
package kd.wtc.wtes.business.storage;

import java.time.LocalDate;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.subject.AttSubject;
import kd.wtc.wtbs.common.util.Tuples;
import kd.wtc.wtbs.wtes.common.calreport.CalcReportConstantsEnum;
import kd.wtc.wtes.business.model.AttRecordModel;
import kd.wtc.wtes.business.model.DataPackageInfo;
import kd.wtc.wtes.business.model.attrecordadjust.AttRecordAdjust;
import kd.wtc.wtes.business.model.attrecordadjust.AttRecordTrimResult;
import kd.wtc.wtes.business.service.IDataPackageStoreService;
import kd.wtc.wtes.business.util.AttRecordTrimUtil;
import kd.wtc.wtes.business.util.WtesHRBaseTimeWatchUtil;
import kd.wtc.wtes.common.util.CollectionUtils;

/**
 * 考勤记录调整结果存储
 */
public class AttRecordTrimDaySaveServiceImpl implements IDataPackageStoreService {

    /**
     * One static helper is shared by all instances for saving and deleting, and it is created once
     * at class load.
     */
    private static HRBaseServiceHelper adjustRecordService = WtesHRBaseTimeWatchUtil.create(AttRecordTrimDaySaveServiceImpl.class.getName() + "." + "wtte_daymovedetail", "wtte_daymovedetail");

    /**
     * The entity type is loaded once at class load, and setData uses it to build each new row.
     */
    public static MainEntityType adjustRecord = MetadataServiceHelper.getDataEntityType("wtte_daymovedetail");

    /**
     * 存储至DyCollection
     * 不做实际的存储
     *
     * @param list                 结果
     * @param adjustCollection     需要保存的列表
     * @param attPersonId          人员id
     * @param ownDate              归属日期
     */
    private void setData(List<AttRecordModel> list, DynamicObjectCollection adjustCollection,
                         Long attPersonId, Date ownDate) {
        // Models with a null or empty result list are skipped. Null results, and results whose
        // AttRecordAdjust is null, produce no row, so one model can yield zero or several rows.
        for (AttRecordModel model : list) {
            List<AttRecordTrimResult> attRecordTrimResultList = model.getAttRecordTrimResultList();
            if (CollectionUtils.isEmpty(attRecordTrimResultList)) {
                continue;
            }
            attRecordTrimResultList.forEach(attRecordTrimResult -> {
                if (attRecordTrimResult != null) {
                    DynamicObject adjustDyn = new DynamicObject(adjustRecord);
                    AttRecordAdjust attRecordAdjust = attRecordTrimResult.getAttRecordAdjust();
                    if (attRecordAdjust != null) {

                        // revisiondate is taken from the package owndate before AttRecordTrimUtil
                        // fills the remaining fields. It is also the date column the delete
                        // filters compare against.
                        adjustDyn.set("revisiondate", ownDate);

                        //  设置基础属性
                        AttRecordTrimUtil.builtTrimDy(adjustDyn, attRecordTrimResult);
                        adjustCollection.add(adjustDyn);
                    }
                }
            });
        }
    }

    /**
     * 存储数据
     *
     * @param collection adjustCollection
     */
    private void saveAdjustRecord(DynamicObjectCollection collection) {
        // One save covers the whole batch, and it runs even when no model yielded a row.
        adjustRecordService.save(collection);
    }

    @Override
    public void storeBatch(List<RecordAndPackageWrapper> recordAndPackageWrapperList) {
        // An empty input list returns before any row collection or save.
        if (recordAndPackageWrapperList.isEmpty()) {
            return;
        }
        // 将需要保存的对象 变形为可存储的DynamicObjectCollection
        DynamicObjectCollection adjustCollection = new DynamicObjectCollection();

        for (RecordAndPackageWrapper recordAndPackageWrapper : recordAndPackageWrapperList) {

            DataPackageInfo packageInfo = recordAndPackageWrapper.getPackageInfo();
            Long attPersonId = packageInfo.getAttPersonId();
            Date ownDate = packageInfo.getOwnDate();
            // Every wrapper appends to the same collection, so rows from all packages go out in
            // the single save below.
            setData(recordAndPackageWrapper.getList(), adjustCollection, attPersonId, ownDate);
        }
        saveAdjustRecord(adjustCollection);
    }

    @Override
    public void deleteRecordByAttFileBoIdAfterErrorDate(Long attFileBoId, Date errorDate) {
        // The error-date filter on attfilebase and revisiondate is combined through and with the
        // datastatus condition. A null filter means nothing is deleted.
        QFilter qFilter = StorageUtil.generalErrorDateSql(attFileBoId, errorDate, "attfilebase", "revisiondate");
        if (qFilter != null) {
            qFilter.and(new QFilter("revisionhisid.datastatus", "=", "1"));
            adjustRecordService.deleteByFilter(new QFilter[]{qFilter});
        }
    }

    @Override
    public String getServiceReportNodeName() {
        // The report node name is a localized string from the report constants enum, not a
        // literal.
        return CalcReportConstantsEnum.ATTRECORDADJUST_STORE_TIME.loadKDString();
    }

    @Override
    public void doCalDataClean(List<AttSubject> attSubjects, String version) {
    }

    @Override
    public void doCalDataClean(List<AttSubject> attSubjects, Map<Long, Tuples.Tuple2<LocalDate, LocalDate>> actualCalScopeMap) {
        QFilter[] filters = StorageUtil.transferClearQFilter(attSubjects,  "attfilebase", "revisiondate",
                actualCalScopeMap);
        if (null != filters) {
            // Each scope filter gets the datastatus condition through and, then is deleted inside
            // one required transaction. An exception marks it for rollback, undoing earlier
            // deletes in the loop, and close in finally always ends the handle.
            TXHandle txHandle = TX.required();
            try {
                for(QFilter filter : filters){
                    filter.and(new QFilter("revisionhisid.datastatus", "=", "1"));
                    adjustRecordService.deleteByFilter(new QFilter[]{filter});
                }
            } catch (Exception e){
                txHandle.markRollback();
                throw e;
            } finally {
                txHandle.close();
            }
        }
    }
}
