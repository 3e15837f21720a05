/*
 * Turns the daily overtime records carried in each data package into wtte_dailyotrecord rows and
 * saves them, and clears earlier rows for attendance subjects before a recalculation. storeBatch
 * gathers rows from every wrapper into one collection and saves them in a single call. buildInfo
 * maps each record field by field, and formatSeconds adds readable duration columns. The clean
 * matches rows on attfilebo and owndate within each subject's actual scope, while the error-date
 * delete and the version-based clean do nothing.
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
import kd.wtc.wtbs.common.bill.ot.DailyOtRecord;
import kd.wtc.wtbs.common.util.Tuples;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtes.business.model.DataPackageInfo;
import kd.wtc.wtes.business.service.IDataPackageStoreService;

public class OtBillRecordServiceImpl implements IDataPackageStoreService {
    @Override
    public void storeBatch(List<RecordAndPackageWrapper> recordAndPackageWrapperList) {
        DynamicObjectCollection recordList = new DynamicObjectCollection();
        for (RecordAndPackageWrapper packageWrapper : recordAndPackageWrapperList) {
            DataPackageInfo packageInfo = packageWrapper.getPackageInfo();
            DynamicObjectCollection otRecordColl = buildInfo(packageInfo);
            recordList.addAll(otRecordColl);
        }
        // Skips the save entirely when no package held any overtime record.
        if(WTCCollections.isNotEmpty(recordList)){
            HRBaseServiceHelper helper = new HRBaseServiceHelper("wtte_dailyotrecord");
            //批量保存
            helper.save(recordList);
        }
    }

    private DynamicObjectCollection buildInfo(DataPackageInfo packageInfo) {
        List<DailyOtRecord> dailyOtRecordList = packageInfo.getDailyOtRecordList();
        DynamicObjectCollection recordList = new DynamicObjectCollection();
        if(WTCCollections.isEmpty(dailyOtRecordList)){
            return recordList;
        }
        // Version and own date come from the package, so every row built from it shares them,
        // regardless of each record's own start and end dates.
        String version = packageInfo.getVersion();
        Date ownDate = packageInfo.getOwnDate();
        // The entity type is looked up once per package and reused for every row built from it.
        MainEntityType dataEntityType = MetadataServiceHelper.getDataEntityType("wtte_dailyotrecord");
        for (DailyOtRecord record : dailyOtRecordList) {
            DynamicObject dyn = new DynamicObject(dataEntityType);
            dyn.set("org", record.getOrgId());
            dyn.set("employee", record.getEmployeeId());
            dyn.set("attfilebo", record.getAttFileBoId());
            dyn.set("attfile", record.getAttFileVId());
            dyn.set("billid", record.getBillId());
            dyn.set("billentryid", record.getBillEntryId());
            dyn.set("billno", record.getBillNo());
            dyn.set("owndate", ownDate);
            dyn.set("startdate", record.getStartDate());
            dyn.set("enddate", record.getEndDate());
            dyn.set("ottype", record.getOtTypeId());
            dyn.set("ottime", record.getOtTime());
            dyn.set("ottimeresult", record.getOtTimeResult());
            dyn.set("ottimeresultday", record.getOtTimeResultDay());
            dyn.set("signtime", record.getSignTime());
            dyn.set("applytype", record.getApplyType());
            dyn.set("ischange", record.isChange());
            dyn.set("version", version);
            // The show columns hold text from formatSeconds; for example, an overtime of 5400
            // seconds is stored as 1h 30min.
            dyn.set("ottimeshow", formatSeconds(record.getOtTime()));
            dyn.set("ottimeresultshow", formatSeconds(record.getOtTimeResult()));
            dyn.set("batchbillno", record.getBatchBillNo());
            dyn.set("creator", record.getCreateId());
            dyn.set("createtime", record.getCreateTime());
            dyn.set("modifier", record.getModifierId());
            dyn.set("modifytime",record.getModifyTime());
            recordList.add(dyn);
        }
        return  recordList;
    }

    @Override
    public void deleteRecordByAttFileBoIdAfterErrorDate(Long attFileBoId, Date errorDate) {

    }

    @Override
    public String getServiceReportNodeName() {
        return "OtBillRecordServiceImpl";
    }

    @Override
    public void doCalDataClean(List<AttSubject> attSubjects, String version) {

    }

    @Override
    public void doCalDataClean(List<AttSubject> attSubjects, Map<Long, Tuples.Tuple2<LocalDate, LocalDate>> actualCalScopeMap) {
        // Matches on the same attfilebo and owndate fields that buildInfo fills.
        QFilter[] filters=StorageUtil.transferClearQFilter(attSubjects,"attfilebo", "owndate",actualCalScopeMap);
        if(null!=filters){
            // All filters run in one required transaction; an exception marks it for rollback, and
            // the handle is always closed.
            TXHandle tx = TX.required();
            try {
                HRBaseServiceHelper helper = new HRBaseServiceHelper("wtte_dailyotrecord");
                for(QFilter filter: filters){
                    helper.deleteByFilter(new QFilter[]{filter});
                }
            } catch (Exception ex) {
                tx.markRollback();
                throw ex;
            }finally {
                tx.close();
            }
        }
    }

    /**
     * 格式化秒数为"Xh Ymin"格式（不保留零值）
     */
    private String formatSeconds(long totalSeconds) {
        // Zero or negative input returns 0 without any unit.
        if(totalSeconds <= 0){
            return "0";
        }
        long hours = totalSeconds / 3600;
        // Leftover seconds are dropped: 3725 seconds gives 1 hour and 2 minutes, printed as 1h
        // 2min.
        long minutes = (totalSeconds % 3600) / 60;

        StringBuilder sb = new StringBuilder();

        // 只添加非零部分
        if (hours > 0) {
            sb.append(hours).append("h");
        }
        // The space is added only when hours were written, so 120 seconds gives 2min and 3600
        // gives 1h.
        if (minutes > 0) {
            if (sb.length() > 0) {
                sb.append(" ");
            }
            sb.append(minutes).append("min");
        }

        // 如果全部为0，返回"0"
        if (sb.length() == 0) {
            sb.append("0");
        }
        return sb.toString();
    }
}
