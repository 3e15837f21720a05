/*
 * Turns each quota data package that carries an account-plan JSON DTO into one wtte_quotadatajson
 * row, then saves the whole batch through a shared service helper. storeBatch calls makeData,
 * which walks the wrappers in order and calls toDataJons for each one. Each row is keyed by
 * person, quota type, period number, attendance file and version, and takes its creator and
 * timestamps from the package's calculator and calculation date. The clean-up hook leaves stored
 * rows untouched.
 */
package kd.wtc.wtes.business.quota.storage;

import java.util.List;

import kd.bos.ai.util.JsonUtil;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.MainEntityType;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.subject.AttSubject;
import kd.wtc.wtbs.common.model.jsondto.QuotaAccountPlanJsonDto;
import kd.wtc.wtbs.wtes.common.calreport.CalcReportConstantsEnum;
import kd.wtc.wtes.business.quota.model.QuotaDataPackageInfo;
import kd.wtc.wtes.business.quota.service.IQuotaDataPackageStoreService;
import kd.wtc.wtes.business.util.WtesHRBaseTimeWatchUtil;

/**
 * 额度计算明细(json) 写入
 *
 */
public class QuotaCalculateDetailSaveServiceImpl implements IQuotaDataPackageStoreService {

    /**
     * Static and shared by every instance and thread. It is built once when the class loads, as is
     * the entity type below, which gives new rows their schema.
     */
    private static final HRBaseServiceHelper dataJsonService = WtesHRBaseTimeWatchUtil.create("wtte_quotadatajson",
            "wtte_quotadatajson");
    private static final MainEntityType DATA_JSON = MetadataServiceHelper.getDataEntityType("wtte_quotadatajson");


    @Override
    public void storeBatch(List<QuotaRecordAndPackageWrapper> recordAndPackageWrapperList) {
        DynamicObjectCollection dynamicObjects = makeData(recordAndPackageWrapperList);
        //保存
        dataJsonService.save(dynamicObjects);
    }

    /**
     * 构建计算明细数据，跳过没有方案json的数据包
     *
     * @param recordAndPackageWrapperList 数据包集合
     * @return 待保存的计算明细
     */
    private DynamicObjectCollection makeData(List<QuotaRecordAndPackageWrapper> recordAndPackageWrapperList) {
        DynamicObjectCollection dynamicObjectCollection = new DynamicObjectCollection();
        for (QuotaRecordAndPackageWrapper recordAndPackageWrapper : recordAndPackageWrapperList) {
            QuotaAccountPlanJsonDto accountPlanJsonDto = recordAndPackageWrapper.getAccountPlanJsonDto();
            // A wrapper without a plan DTO produces no row, so the saved collection can be shorter
            // than the input; e.g. five wrappers with two null DTOs save three rows.
            if (null == accountPlanJsonDto) {
                continue;
            }
            DynamicObject dynamicObject = toDataJons(accountPlanJsonDto, recordAndPackageWrapper.getPackageInfo());
            dynamicObjectCollection.add(dynamicObject);
        }
        return dynamicObjectCollection;
    }

    private DynamicObject toDataJons(QuotaAccountPlanJsonDto phaseJsonDto, QuotaDataPackageInfo quotaDataPackageInfo) {
        //json转换
        String jsonString = JsonUtil.encodeToString(phaseJsonDto);
        DynamicObject dataJsonDyn = new DynamicObject(DATA_JSON);
        dataJsonDyn.set("employeeid", quotaDataPackageInfo.getAttPersonId());
        dataJsonDyn.set("qttypeid", quotaDataPackageInfo.getQtTypeId());
        dataJsonDyn.set("periodnum", quotaDataPackageInfo.getPeriodNum());
        dataJsonDyn.set("attfileid", quotaDataPackageInfo.getAttFileId());
        dataJsonDyn.set("datajson", jsonString);
        dataJsonDyn.set("version", quotaDataPackageInfo.getVersion());
        // Creator and modifier are filled from the same package field, and so are create and
        // modify time.
        dataJsonDyn.set("creator", quotaDataPackageInfo.getCalculatorId());
        dataJsonDyn.set("modifier", quotaDataPackageInfo.getCalculatorId());
        dataJsonDyn.set("createtime", quotaDataPackageInfo.getCalculateDate());
        dataJsonDyn.set("modifytime", quotaDataPackageInfo.getCalculateDate());
        return dataJsonDyn;
    }


    @Override
    public String getServiceReportNodeName() {
        // Label for the tracing span that the executor opens around this service's storeBatch.
        return CalcReportConstantsEnum.QUOTA_CALCULATEDETAIL_STORE_TIME.loadKDString();
    }

    @Override
    public void doCalDataClean(List<AttSubject> attSubjects, String version) {
    }

}
