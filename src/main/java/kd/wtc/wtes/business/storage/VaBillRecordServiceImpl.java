/*
 * Persists the daily leave-deduction results of a calculation and clears them before a
 * recalculation. storeBatch turns every DailyVaRes in each data package into a "wtte_dailyvares"
 * object and saves them all in one call. doCalDataClean asks StorageUtil for filters by archive id
 * and own date, then deletes each filter's rows inside one required transaction.
 * deleteRecordByAttFileBoIdAfterErrorDate and the version-based doCalDataClean are no-ops.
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
import kd.wtc.wtbs.common.deduction.DailyVaRes;
import kd.wtc.wtbs.common.util.Tuples;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtes.business.model.DataPackageInfo;
import kd.wtc.wtes.business.service.IDataPackageStoreService;

/**
 * 数据存储扩展
 *
 */
public class VaBillRecordServiceImpl implements IDataPackageStoreService {

    @Override
    public void storeBatch(List<RecordAndPackageWrapper> recordAndPackageWrapperList) {

        // Records from every package are gathered into this one collection, so there is a single
        // save per batch. When no package has results, nothing is saved.
        DynamicObjectCollection recordList = new DynamicObjectCollection();
        for (RecordAndPackageWrapper packageWrapper : recordAndPackageWrapperList) {
            DataPackageInfo packageInfo = packageWrapper.getPackageInfo();
            buildInfo(packageInfo, recordList);
        }

        if (WTCCollections.isNotEmpty(recordList)) {
            HRBaseServiceHelper dailyVaResHelper = new HRBaseServiceHelper("wtte_dailyvares");
            dailyVaResHelper.save(recordList);
        }

    }

    private void buildInfo(DataPackageInfo packageInfo, DynamicObjectCollection recordList) {
        // A package with a null or empty result list adds no rows.
        List<DailyVaRes> dailyVaResList = packageInfo.getDailyVaResList();
        if (WTCCollections.isEmpty(dailyVaResList)) {
            return;
        }
        // Every row of a package carries that package's version, which clean filters can later
        // compare against.
        String version = packageInfo.getVersion();
        // Entity metadata is looked up once per package and reused for each new row.
        MainEntityType dataEntityType = MetadataServiceHelper.getDataEntityType("wtte_dailyvares");
        for (DailyVaRes dailyVaRes : dailyVaResList) {
            DynamicObject dailyVaResDyn = new DynamicObject(dataEntityType);
            //属性归档人员ID
            dailyVaResDyn.set("attfileboid", dailyVaRes.getAttFileBoId());
            //属性归档版本ID
            dailyVaResDyn.set("attfileid", dailyVaRes.getAttFileVId());
            //假勤单据ID
            dailyVaResDyn.set("billid", dailyVaRes.getBillId());
            //父单据ID
            dailyVaResDyn.set("parentid", dailyVaRes.getParentId());
            //假期单据号
            dailyVaResDyn.set("billno", dailyVaRes.getBillNo());
            //假期单据的明细Id
            dailyVaResDyn.set("billentryid", dailyVaRes.getBillEntryId());
            //所属日期
            dailyVaResDyn.set("owndate", dailyVaRes.getOwnDate());
            //开始时间
            dailyVaResDyn.set("startdate", dailyVaRes.getStartDate());
            //结束时间
            dailyVaResDyn.set("enddate", dailyVaRes.getEndDate());
            //生效的扣减规则
            dailyVaResDyn.set("qtdeducrule", dailyVaRes.getDeductionRuleId());
            //是否一次性的假期
            dailyVaResDyn.set("disposable", dailyVaRes.isDisposable());
            //是否无额
            dailyVaResDyn.set("nonquota", dailyVaRes.isNonQuota());
            //计算版本号
            dailyVaResDyn.set("version", version);
            //扣减时间(小时)
            dailyVaResDyn.set("vatimehour", dailyVaRes.getVaTimeHour());
            //扣减时间(天)
            dailyVaResDyn.set("vatimeday", dailyVaRes.getVaTimeDay());
            //计算人
            dailyVaResDyn.set("creator", packageInfo.getCalculatorId());
            // The creator and creation time come from the package, so all rows of one package
            // share them.
            dailyVaResDyn.set("createtime", packageInfo.getCalculateDate());
            recordList.add(dailyVaResDyn);
        }
    }

    @Override
    public void deleteRecordByAttFileBoIdAfterErrorDate(Long attFileBoId, Date errorDate) {

    }

    @Override
    public String getServiceReportNodeName() {
        // Unlike the other store services, this returns a fixed class name rather than a localized
        // label.
        return "VaBillRecordServiceImpl";
    }

    @Override
    public void doCalDataClean(List<AttSubject> attSubjects, String version) {

    }

    @Override
    public void doCalDataClean(List<AttSubject> attSubjects, Map<Long, Tuples.Tuple2<LocalDate, LocalDate>> actualCalScopeMap) {
        // A null result means there were no subjects or no archive entry had a calculation scope,
        // and then no transaction is opened.
        QFilter[] filters = StorageUtil.transferClearQFilter(attSubjects, "attfileboid", "owndate", actualCalScopeMap);
        if (null != filters) {
            // All deletes share one required transaction. Each filter is passed as its own
            // one-element array.
            TXHandle tx = TX.required();
            try {
                HRBaseServiceHelper dailyVaResHelper = new HRBaseServiceHelper("wtte_dailyvares");
                for (QFilter filter : filters) {
                    dailyVaResHelper.deleteByFilter(new QFilter[] {filter});
                }
            } catch (Exception ex) {
                // Any exception from a delete marks the transaction for rollback, and the finally
                // block closes the handle in every case.
                tx.markRollback();
                throw ex;
            } finally {
                tx.close();
            }
        }
    }
}
