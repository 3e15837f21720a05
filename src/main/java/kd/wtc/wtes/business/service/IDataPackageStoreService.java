/*
 * Declares the storage contract for attendance calculation output: saving punch records together
 * with their data packages in batches, deleting all records and packages of one file business ID
 * from an error date onward, and cleaning a subject's calculation data before it is rewritten,
 * either by a string of conflicts or by per-ID date ranges.
 */
package kd.wtc.wtes.business.service;

import java.time.LocalDate;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.wtc.wtbs.business.subject.AttSubject;
import kd.wtc.wtbs.common.util.Tuples;
import kd.wtc.wtes.business.storage.RecordAndPackageWrapper;

public interface IDataPackageStoreService {
    /**
     * 批量保存数据包和打卡记录
     */
    void storeBatch(List<RecordAndPackageWrapper> recordAndPackageCollection);
    
    /**
     * 删除该档案版本关联的错误日期后所有的打卡记录和数据包。
     * 适用于档案版本修改、人员离职。
     */
    void deleteRecordByAttFileBoIdAfterErrorDate(Long attFileBaseBoId, Date errorDate);
    
    String getServiceReportNodeName();
    
    /**
     * 写入数据包时，清理重算日期范围内的数据，如果清理失败，抛出异常
     * @param attSubjects 档案版本及其签署的计算范围
     * @param exBoIdMap 冲突的档案业务主键id和冲突信息
     */
    @Deprecated
    void doCalDataClean(List<AttSubject> attSubjects, String exBoIdMap);
    
    /**
     * 按档案业务主键id对应的日期范围清理计算数据
     */
    void doCalDataClean(List<AttSubject> attSubjects, Map<Long, Tuples.Tuple2<LocalDate, LocalDate>> exBoIdMap);
}
