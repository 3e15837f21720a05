/*
 * Deletes count message records in the wtte_countmsgrecord entity for attendance files, either
 * from an error date onward or across the computed scope of each subject; it never writes records,
 * because storeBatch is empty. Both delete paths build QFilter objects through StorageUtil,
 * matching the file on attfileid and the date on assigndate, and run them through one helper
 * shared by every instance.
 */
package kd.wtc.wtes.business.storage;

import java.time.LocalDate;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.subject.AttSubject;
import kd.wtc.wtbs.common.util.Tuples;
import kd.wtc.wtbs.wtes.common.calreport.CalcReportConstantsEnum;
import kd.wtc.wtes.business.service.IDataPackageStoreService;
import kd.wtc.wtes.business.util.WtesHRBaseTimeWatchUtil;

public class CountMsgRecordSaveServiceImplNew implements IDataPackageStoreService {
    private static final Log LOG = LogFactory.getLog(CountMsgRecordSaveServiceImplNew.class);
    /**
     * Static, so every instance and thread issues its deletes through this single helper.
     */
    private static HRBaseServiceHelper countMsgRecordService = WtesHRBaseTimeWatchUtil.create(CountMsgRecordSaveServiceImplNew.class.getName()+"."+"wtte_countmsgrecord", "wtte_countmsgrecord");

    @Override
    public void storeBatch(List<RecordAndPackageWrapper> recordAndPackageWrapperList) {
        //ignore
    }

    @Override
    public void deleteRecordByAttFileBoIdAfterErrorDate(Long attFileBoId, Date errorDate) {
        // A null filter means StorageUtil produced no condition, and then nothing is deleted at
        // all.
        QFilter qFilter = StorageUtil.generalErrorDateSql(attFileBoId,errorDate,"attfileid","assigndate");

        if(qFilter!=null){
            countMsgRecordService.deleteByFilter(new QFilter[]{qFilter});
        }
    }

    @Override
    public String getServiceReportNodeName() {
        return CalcReportConstantsEnum.COUNTMSGRECORD_STORE_TIME.loadKDString();
    }

    @Override
    public void doCalDataClean(List<AttSubject> attSubjects,String version) {
    }

    @Override
    public void doCalDataClean(List<AttSubject> attSubjects, Map<Long, Tuples.Tuple2<LocalDate, LocalDate>> actualCalScopeMap) {
        QFilter[] filters= StorageUtil.transferClearQFilter(attSubjects,"attfileid","assigndate",actualCalScopeMap);
        if(filters!=null) {
            // Each filter is deleted in its own call, but all of them run under one required
            // transaction; an exception marks it for rollback, and finally always closes the
            // handle.
            TXHandle tx = TX.required();
            try {
                for(QFilter filter: filters){
                    countMsgRecordService.deleteByFilter(new QFilter[]{filter});
                }
            } catch (Exception ex) {
                tx.markRollback();
                throw ex;
            }finally {
                tx.close();
            }
        }
    }
}
