/*
 * Writes quota detail (flow) records, plus a parallel history copy of each, for every batch of
 * data packages, and deletes earlier detail records when a calculation is cleaned up. storeBatch
 * turns each wrapper's record models into wtte_quotadetail objects through getData and
 * builteRecordDbEntity, and clones each one into a wtte_quotadetahis object. It then feeds the new
 * rows, grouped by attendance file, into the run-time cache taken from the batch's init
 * parameters, and saves both collections unless the run is a test. doCalDataClean builds filters
 * from the attendance subjects and version, collects matching detail ids through getDeleteObj, and
 * removes them in one delete.
 */
package kd.wtc.wtes.business.quota.storage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.id.IDService;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.wtc.wtbs.business.subject.AttSubject;
import kd.wtc.wtbs.common.util.Tuple;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.wtes.common.calreport.CalcReportConstantsEnum;
import kd.wtc.wtes.business.quota.model.QuotaAttRecordModel;
import kd.wtc.wtes.business.quota.model.QuotaDataPackageInfo;
import kd.wtc.wtes.business.quota.model.QuotaRecordDdEntity;
import kd.wtc.wtes.business.quota.model.QuotaRunTimeCache;
import kd.wtc.wtes.business.quota.service.IQuotaDataPackageStoreService;
import kd.wtc.wtes.business.storage.StorageUtil;
import kd.wtc.wtes.business.util.WtesHRBaseTimeWatchUtil;
import kd.wtc.wtes.common.util.CollectionUtils;

/**
 * 流水明细 写入
 */
public class QuotaRecordSaveServiceImpl implements IQuotaDataPackageStoreService {
    /**
     * Both helpers are static and shared by all instances: one writes wtte_quotadetail, the other
     * wtte_quotadetahis.
     */
    private static HRBaseServiceHelper quotaDetailService = WtesHRBaseTimeWatchUtil.create(QuotaRecordSaveServiceImpl.class.getName() + "." + "wtte_quotadetail", "wtte_quotadetail");
    private static HRBaseServiceHelper quotaDetailHisService = WtesHRBaseTimeWatchUtil.create(QuotaRecordSaveServiceImpl.class.getName() + "." + "wtte_quotadetahis", "wtte_quotadetahis");

    /**
     * 流水数据
     * @param quotaDeatilObjList 流水明细
     */
    public void saveRecored(DynamicObjectCollection quotaDeatilObjList) {
        // An empty collection is skipped without calling save.
        if (CollectionUtils.isNotEmpty(quotaDeatilObjList)) {
            quotaDetailService.save(quotaDeatilObjList);
        }
    }

    public void saveRecoredHis(DynamicObjectCollection detailObjHisList) {
        quotaDetailHisService.save(detailObjHisList);
    }

    @Override
    public void storeBatch(List<QuotaRecordAndPackageWrapper> recordAndPackageWrapperList) {
        // Returns early on an empty batch, which also keeps the get(0) below from failing.
        if (recordAndPackageWrapperList.isEmpty()) {
            return;
        }
        DynamicObjectCollection detailObjList = new DynamicObjectCollection();
        DynamicObjectCollection detailObjHisList = new DynamicObjectCollection();
        for (QuotaRecordAndPackageWrapper recordAndPackageWrapper : recordAndPackageWrapperList) {
            QuotaRecordDdEntity recordDbEntity = getData(recordAndPackageWrapper);
            if (recordDbEntity != null) {
                List<DynamicObject> dynamicObjectCollection = recordDbEntity.getDetailObjList();
                // History rows are only added together with detail rows, and builteRecordDbEntity
                // adds one of each per record, so the two collections keep the same length and
                // order.
                if (CollectionUtils.isNotEmpty(dynamicObjectCollection)) {
                    detailObjList.addAll(dynamicObjectCollection);
                    detailObjHisList.addAll(recordDbEntity.getDetailObjHisList());
                }
            }
        }
        // 把本次写入的流水按考勤档案放入运行缓存
        Map<String, Object> initParams = recordAndPackageWrapperList.get(0).getPackageInfo().getInitParams();
        QuotaRunTimeCache runTimeCache = (QuotaRunTimeCache) initParams.get("QT_RUN_TIME_CACHE");
        // Without a cache nothing is cached or saved. Rows reach the database only when the cache
        // exists and the run is not a test.
        if (runTimeCache != null) {
            List<QuotaRunTimeCache.QuotaItemDebris> collect = detailObjList.stream().map(QuotaRunTimeCache.QuotaItemDebris::new).collect(Collectors.toList());
            // Groups the new rows by attendance file id; e.g. rows for files 10, 10 and 11 give
            // {10: two items, 11: one item}.
            Map<Long, List<QuotaRunTimeCache.QuotaItemDebris>> attFileItems = collect.stream().collect(Collectors.groupingBy(QuotaRunTimeCache.QuotaItemDebris::getFileBoId));
            // The cache is updated before the database write and whether or not that write
            // happens, so test runs still see their computed rows through the cache.
            runTimeCache.flushDB4FileBoAndRevTmpData(attFileItems);
            // 非测算时才写库
            if (!runTimeCache.isTest()) {
                this.saveRecored(detailObjList);
                this.saveRecoredHis(detailObjHisList);
            }
        }
    }

    /**
     * 构建流水数据
     *
     * @param recordAndPackageWrapper 数据包
     * @return QuotaRecordDdEntity
     */
    private QuotaRecordDdEntity getData(QuotaRecordAndPackageWrapper recordAndPackageWrapper) {
        List<QuotaAttRecordModel> list = recordAndPackageWrapper.getList();
        QuotaDataPackageInfo packageInfo = recordAndPackageWrapper.getPackageInfo();
        // A wrapper with no records yields null, which storeBatch skips.
        if (CollectionUtils.isEmpty(list)) {
            return null;
        }
        return builteRecordDbEntity(list, packageInfo);
    }


    /**
     * 构造流水
     *
     * @param attRecordModelList 流水对象
     * @param packageInfo        构造流水额外的信息
     * @return QuotaRecordDdEntity
     */
    private QuotaRecordDdEntity builteRecordDbEntity(List<QuotaAttRecordModel> attRecordModelList, QuotaDataPackageInfo packageInfo) {
        QuotaRecordDdEntity recordDbEntity = new QuotaRecordDdEntity();
        // Fetches all primary keys in one call, one per record. ids[i] belongs to the i-th model,
        // so three models take ids[0] to ids[2].
        long[] ids = IDService.get().genLongIds(attRecordModelList.size());
        for (int i = 0; i < attRecordModelList.size(); i++) {
            QuotaAttRecordModel quotaAttRecordModel = attRecordModelList.get(i);
            DynamicObject detailObj = BusinessDataServiceHelper.newDynamicObject("wtte_quotadetail");
            // Fields taken from packageInfo are the same on every row of the package; the rest
            // come from the individual record model.
            detailObj.set("attfileid", packageInfo.getAttFileId());
            detailObj.set("id", ids[i]);
            detailObj.set("attfilevid", quotaAttRecordModel.getAttFileVid());
            detailObj.set("version", packageInfo.getVersion());
            detailObj.set("createtime", packageInfo.getCalculateDate());
            detailObj.set("modifytime", packageInfo.getCalculateDate());
            detailObj.set("creator", packageInfo.getCalculatorId());
            detailObj.set("modifier", packageInfo.getCalculatorId());
            detailObj.set("gentime", packageInfo.getCalculateDate());
            detailObj.set("qttypeid", quotaAttRecordModel.getQtTypeId());
            detailObj.set("periodcircleid", quotaAttRecordModel.getPeriodCircleId());
            detailObj.set("periodnum", quotaAttRecordModel.getPeriodNum());
            detailObj.set("source", quotaAttRecordModel.getSource());
            detailObj.set("bid", quotaAttRecordModel.getBoId());
            detailObj.set("type", quotaAttRecordModel.getType());
            detailObj.set("genstartdate", quotaAttRecordModel.getGenStartDate());
            detailObj.set("genenddate", quotaAttRecordModel.getGenEndDate());
            detailObj.set("usestartdate", quotaAttRecordModel.getUseStartDate());
            detailObj.set("useenddate", quotaAttRecordModel.getUseEndDate());
            detailObj.set("attitemvalue", quotaAttRecordModel.getAttitemValue());
            detailObj.set("assigndate", quotaAttRecordModel.getAssignDate());
            detailObj.set("crossstartdate", quotaAttRecordModel.getCrossStartDate());
            detailObj.set("crossenddate", quotaAttRecordModel.getCrossEndDate());

            detailObj.set("attitemvid", quotaAttRecordModel.getAttitemVid());
            detailObj.set("sourceattitemid", quotaAttRecordModel.getSourceAttitemId());
            detailObj.set("attitemvaluestr", quotaAttRecordModel.getAttitemValueStr());
            detailObj.set("vestday", quotaAttRecordModel.getVestDay());
            detailObj.set("vesttype", quotaAttRecordModel.getVestType());
            detailObj.set("employee", quotaAttRecordModel.getEmployeeId());

            detailObj.set("departmentvid", quotaAttRecordModel.getDepartmentVid());
            detailObj.set("affiliateadminorgvid", quotaAttRecordModel.getAffiliateAdminOrgVid());
            detailObj.set("companyvid", quotaAttRecordModel.getCompanyVid());
            detailObj.set("positionvid", quotaAttRecordModel.getPositionVid());
            detailObj.set("jobvid", quotaAttRecordModel.getJobVid());
            detailObj.set("assignment", quotaAttRecordModel.getAssignment());
            detailObj.set("empposorgrel", quotaAttRecordModel.getEmpposorgrel());
            detailObj.set("isprimary", quotaAttRecordModel.getIsprimary());
            Long timeBuckId = quotaAttRecordModel.getTimeBuckId();
            // 按时间切片
            detailObj.set("sourceattitemids", timeBuckId);

            recordDbEntity.addDetailObj(detailObj);

            DynamicObject detailObjHis = BusinessDataServiceHelper.newDynamicObject("wtte_quotadetahis");
            // The history object is filled from the finished detail object, so every field above
            // must be set before this copy.
            HRDynamicObjectUtils.copy(detailObj, detailObjHis);
            recordDbEntity.addDetailObjHis(detailObjHis);
        }
        return recordDbEntity;
    }

    @Override
    public String getServiceReportNodeName() {
        return CalcReportConstantsEnum.QUOTA_ATTRECORD_STORE_TIME.loadKDString();
    }

    /**
     * 数据清理(清理流水)
     *
     * @param attSubjects 考勤人员
     * @param version     版本
     */
    @Override
    public void doCalDataClean(List<AttSubject> attSubjects, String version) {
        //获取清理条件
        Map<String, Map<String, Tuple<QFilter, List<Long>>>> needClearMapNew = StorageUtil.genNeedClearMapWithAttSubject(attSubjects, "owndate", version);
        //转换filter
        List<QFilter> qFilterList = StorageUtil.transferQFilterList(needClearMapNew, "personid", "versionid");
        if (qFilterList != null && !qFilterList.isEmpty()) {
            List<Object> detailIdList = Lists.newArrayListWithExpectedSize(16);
            for (QFilter qFilter : qFilterList) {
                // Ids from every filter are gathered first and then deleted with a single id-in
                // filter.
                List<Object> pkIdList = getDeleteObj(qFilter);
                detailIdList.addAll(pkIdList);
            }
            if (CollectionUtils.isNotEmpty(detailIdList)) {
                // Only wtte_quotadetail is cleaned here; rows in wtte_quotadetahis stay.
                quotaDetailService.deleteByFilter(new QFilter[]{new QFilter("id", "in", detailIdList)});
            }
        }
    }

    private List<Object> getDeleteObj(QFilter qFilter) {
        // Loads only the id field of the matching rows.
        DynamicObject[] dynamicObjects = quotaDetailService.query("id", new QFilter[]{qFilter});
        if (dynamicObjects != null && dynamicObjects.length > 0) {
            return Arrays.asList(dynamicObjects).stream().map(ob -> ob.get("id")).collect(Collectors.toList());
        }
        // Returning an empty list rather than null lets the caller call addAll without checks.
        return new ArrayList<>(0);
    }

}
