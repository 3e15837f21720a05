/*
 * Turns each wrapper's AccountPlanJsonDto into a JSON string and saves one wtte_datajson row per
 * wrapper, tagged with the person, attendance file and version, the owning date and a fixed
 * upversion marker. Wrappers without a DTO are skipped, and the delete and cleanup methods do
 * nothing, so rows written here are never removed through this service.
 */
package kd.wtc.wtes.business.storage;

import java.time.LocalDate;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.ai.util.JsonUtil;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.subject.AttSubject;
import kd.wtc.wtbs.common.model.jsondto.AccountPlanJsonDto;
import kd.wtc.wtbs.common.util.Tuples;
import kd.wtc.wtbs.wtes.common.calreport.CalcReportConstantsEnum;
import kd.wtc.wtes.business.service.IDataPackageStoreService;
import kd.wtc.wtes.business.util.WtesHRBaseTimeWatchUtil;

/**
 * 计算结果-Json数据保存
 */
public class CalculateDetailSaveServiceImpl implements IDataPackageStoreService {

    //计算明细Json数据服务
    private static final HRBaseServiceHelper dataJsonService = WtesHRBaseTimeWatchUtil.create("wtte_datajson", "wtte_datajson");
    /**
     * Constant written into the upversion field of every row this service saves.
     */
    private static final String UP_VERSION = "V1.1";


    @Override
    public void storeBatch(List<RecordAndPackageWrapper> recordAndPackageWrapperList) {
        // There is no early return for an empty input, so save is called even when no wrapper
        // carried a DTO.
        DynamicObjectCollection dynamicObjects = makeData(recordAndPackageWrapperList);
        dataJsonService.save(dynamicObjects);
    }
    /**
     * Walks the wrappers in order and builds one row per wrapper that has a DTO, taking the keys
     * from that wrapper's own package info.
     */
    private DynamicObjectCollection makeData(List<RecordAndPackageWrapper> recordAndPackageWrapperList) {
        DynamicObjectCollection dynamicObjectCollection = new DynamicObjectCollection();
        for (RecordAndPackageWrapper recordAndPackageWrapper:  recordAndPackageWrapperList){
            AccountPlanJsonDto accountPlanJsonDto = recordAndPackageWrapper.getAccountPlanJsonDto();
            // A wrapper with no DTO adds no row and does not stop the loop.
            if (null == accountPlanJsonDto ){
                continue;
            }
            DynamicObject dynamicObject = toDataJons(accountPlanJsonDto,
                    recordAndPackageWrapper.getPackageInfo().getAttPersonId(),
                    recordAndPackageWrapper.getPackageInfo().getOwnDate(),
                    recordAndPackageWrapper.getPackageInfo().getVersion(),
                    recordAndPackageWrapper.getPackageInfo().getAttFileid(),
                    recordAndPackageWrapper.getPackageInfo().getAttFileVid());
            dynamicObjectCollection.add(dynamicObject);
        }
        return dynamicObjectCollection;
    }

    /**
     * Serializes the DTO with JsonUtil and fills a new empty row from the helper with the
     * identifying fields, the JSON text and the UP_VERSION marker.
     */
    private DynamicObject toDataJons(AccountPlanJsonDto phaseJsonDto, long attPersonId, Date ownDate, String version, long attFileId, Long attFileVid) {
        String JsonString = JsonUtil.encodeToString(phaseJsonDto);

        DynamicObject dataJsonDyn = dataJsonService.generateEmptyDynamicObject();

        dataJsonDyn.set("employeeid", attPersonId);
        dataJsonDyn.set("attfileid", attFileId);
        dataJsonDyn.set("attfilevid", attFileVid);
        dataJsonDyn.set("owndate", ownDate);
        dataJsonDyn.set("version", version);
        dataJsonDyn.set("datajson", JsonString);
        dataJsonDyn.set("upversion", UP_VERSION);
        return dataJsonDyn;
    }

    @Override
    public void deleteRecordByAttFileBoIdAfterErrorDate(Long attFileBoId, Date errorDate) {

    }

    @Override
    public String getServiceReportNodeName() {
        return CalcReportConstantsEnum.CALCULATEDETAIL_STORE_TIME.loadKDString();
    }

    @Override
    public void doCalDataClean(List<AttSubject> attSubjects, String version) {

    }

    @Override
    public void doCalDataClean(List<AttSubject> attSubjects, Map<Long, Tuples.Tuple2<LocalDate, LocalDate>> actualCalScopeMap) {

    }
}
