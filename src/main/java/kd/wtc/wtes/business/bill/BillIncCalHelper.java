/*
 * Runs the quota calculation for one bill synchronously, inside the calling thread. genReq builds
 * a task request from the bill's date range and attendance file. newAndSaveCalResult stores a
 * result record whose id is the task id. The request is then sharded and saved, and the first
 * shard's details are converted into a QuotaRequestStd for the quota engine. After the engine
 * returns, the shard details are reloaded to decide between success, business error and system
 * error. The finally block then moves the task to its final state and fires the status callback.
 */
package kd.wtc.wtes.business.bill;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.service.KDDateUtils;
import kd.wtc.wtbs.business.auth.HRAuthUtil;
import kd.wtc.wtbs.business.bill.VaBillService;
import kd.wtc.wtbs.business.caltask.common.WTCCalTaskDetailEntity;
import kd.wtc.wtbs.business.caltask.common.WTCTaskRequestStd;
import kd.wtc.wtbs.business.helper.WTCTaskInstanceHelper;
import kd.wtc.wtbs.business.subject.AttPlainSubject;
import kd.wtc.wtbs.business.task.WTCTaskObjectFactory;
import kd.wtc.wtbs.business.task.base.BootTaskRes;
import kd.wtc.wtbs.business.task.base.WTCDistributeTaskHelper;
import kd.wtc.wtbs.business.task.base.biz.QTTieTaskStatusCallBack;
import kd.wtc.wtbs.business.task.common.WTCSource;
import kd.wtc.wtbs.business.task.common.WTCTaskDetailStatus;
import kd.wtc.wtbs.business.task.common.WTCTaskStateTransfer;
import kd.wtc.wtbs.business.task.common.WTCTaskStatus;
import kd.wtc.wtbs.business.task.dispatch.WTCTaskDispatchRequest;
import kd.wtc.wtbs.business.task.repository.std.WTCCalTaskRepository;
import kd.wtc.wtbs.business.task.sharding.std.WTCTaskCalShardingDetail;
import kd.wtc.wtbs.business.util.QTAccountModeHelper;
import kd.wtc.wtbs.business.util.accountplan.AccountPlanUtil;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.common.deduction.BillApply;
import kd.wtc.wtbs.common.model.DateRange;
import kd.wtc.wtbs.common.util.SystemParamQueryUtil;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtes.business.quota.engine.QuotaEngineService;
import kd.wtc.wtes.business.quota.engine.QuotaEngineServiceImpl;
import kd.wtc.wtes.business.quota.std.QuotaRequestStd;

/**
 * Stateless static helper; every call generates its own task id, so separate bills never share
 * request or result data.
 */
public class BillIncCalHelper {
    private static final Log LOG = LogFactory.getLog(BillIncCalHelper.class);

    /**
     * 单据实时核算：生成请求、切片并同步执行定额核算，返回核算结果状态
     */
    public static BootTaskRes runTaskForBill(BillApply bill) {
        // Outcome holder returned to the caller; it is marked only on error paths, so a run that
        // reaches the end unmarked is the successful outcome.
        BootTaskRes res = new BootTaskRes();
        // Stays null until the engine has run; the finally block changes task state only when this
        // is non-null, so early returns and exceptions before the engine call leave the task state
        // untouched.
        WTCTaskStatus taskStatus = null;
        // Used by the finally block; it is still 0 if genReq throws, but then taskStatus is also
        // null, so no transition is attempted.
        long taskId = 0;
        try {
            WTCTaskRequestStd taskRequest = genReq(bill);
            // The result record is saved before sharding; it shares the task id, so the engine's
            // output and the status callback can find it by that id.
            newAndSaveCalResult(taskRequest);
            // 此处TaskId 同时作为计算结果的ID
            res.setRequestTaskId(taskRequest.getTaskId());
            taskId = taskRequest.getTaskId();
            // 核算请求切片并保存
            List<WTCTaskDispatchRequest> subTaskDispatchRequestList = WTCDistributeTaskHelper.shardingSaveAndSlimReqStd(taskRequest);
            // An empty shard list means there is nothing to dispatch, so a system error is
            // returned before any engine call.
            if (subTaskDispatchRequestList.isEmpty()) {
                res.markSysError("can not sharding");
                return res;
            }
            // 取第一条任务分发请求
            WTCTaskDispatchRequest subTaskReq = subTaskDispatchRequestList.get(0);
            //请求taskId->shardingId->detail
            WTCTaskObjectFactory objectFactory = WTCTaskInstanceHelper.getObjectFactory("wtte_qttie");
            WTCCalTaskRepository repository = (WTCCalTaskRepository) objectFactory.getRepository();
            List<WTCCalTaskDetailEntity> detailList = repository.batchLoadTaskDetailByTaskIdAndSubTaskId(taskId, subTaskReq.getShardingTask().getSubTaskId(), null);
            // 获取切片明细，List<WTCCalTaskDetailEntity> -> List<WTCTaskCalShardingDetail>
            List<Object> shardingDetailList = detailList.stream().map(detail -> repository.getWTCCalTaskConverter().convert2ShardingDetail(detail)).collect(Collectors.toList());
            // Guards against a shard that was saved without the bill's attendance file; without it
            // the engine would run for unrelated or no subjects.
            if (!detailList.stream().anyMatch(ele -> ele.getAttFileBoId() == bill.getAttFileBoId())) {
                res.markSysError("sharding detail store fail");
                return res;
            }
            QuotaRequestStd tieRequestByTask = getQtTieRequestByTask(taskRequest, subTaskReq, shardingDetailList);

            QuotaEngineService tieEngineService = new QuotaEngineServiceImpl();
            // Synchronous call; per-employee results and errors are written back onto the task
            // details, which is why they are reloaded right after.
            tieEngineService.submitSyncQuotaRequest(tieRequestByTask);
            // Set before the checks, so the finally block marks the task finished unless a check
            // below or the catch block downgrades it to ALL_ERROR.
            taskStatus = WTCTaskStatus.ALL_FINISHED;
            detailList = repository.batchLoadTaskDetailByTaskIdAndSubTaskId(taskId, subTaskReq.getShardingTask().getSubTaskId(), null);
            WTCCalTaskDetailEntity detail = detailList.stream().filter(ele -> ele.getAttFileBoId() == bill.getAttFileBoId()).findFirst().orElse(null);
            if (detail == null) {
                res.markSysError("after cal, sharding detail lose");
                taskStatus = WTCTaskStatus.ALL_ERROR;
                return res;
            }
            // NOT_ACCOUNT and FAIL both count as business errors carrying the detail's exception
            // text; any other detail state leaves res unmarked and counts as success.
            if (WTCTaskDetailStatus.NOT_ACCOUNT == detail.getTaskDetailState()
                    || WTCTaskDetailStatus.FAIL == detail.getTaskDetailState()) {
                String exInfo = detail.getExInfo();
                //拿到计算异常信息返回
                res.markBizError(exInfo);
                taskStatus = WTCTaskStatus.ALL_ERROR;
                return res;
            }
        } catch (Exception e) {
            // Any exception is turned into a system error on res instead of propagating, so the
            // caller always receives a result object.
            LOG.warn("runTaskForBill fail:", e);
            // 标记为系统错误
            res.markSysError(e.getMessage());
            if (taskStatus != null) {
                taskStatus = WTCTaskStatus.ALL_ERROR;
            }
        } finally {
            if (taskStatus != null) {
                WTCTaskStateTransfer.transferToSpecialState(taskId, taskStatus, "wtte_qttie");
                QTTieTaskStatusCallBack callBack = new QTTieTaskStatusCallBack();
                // Runs after the state transfer so the callback sees the final status; it uses the
                // same deduct-chain DAO that saved the result record.
                callBack.statusChangeCallBack(QTAccountModeHelper.getDeductChainDao(), taskId, taskStatus, "wtte_qttie");
            }
        }
        return res;
    }

    /**
     * Builds the result record with genQtCalResultDy and persists it through the account-mode DAO.
     */
    private static void newAndSaveCalResult(WTCTaskRequestStd taskRequest) {
        DynamicObject resultObject = genQtCalResultDy(taskRequest);
        QTAccountModeHelper.getDeductChainDao().saveOne(resultObject);
    }

    /**
     * Builds a non-trial request of category wtte_qttie covering the bill's date range. Its detail
     * rows are the authorization fields read from the bill's attendance file version.
     */
    public static WTCTaskRequestStd genReq(BillApply bill) {
        DateRange selectedDateRange = VaBillService.getInstance().getDateRange(bill);

        long attFileVId = bill.getAttFileVId();
        DynamicObject file = AttFileQueryServiceImpl.getInstance().queryOneAttFile(null, attFileVId);
        List<Map<String, Object>> employeeInfoList = WTCCollections.modifiableList(HRAuthUtil.getAuthFieldByAttFileDyn(file));
        // One global id serves as the task id, the result record id and the "number" parameter.
        long taskId = DB.genGlobalLongId();
        // 构建core任务侧请求对象
        WTCTaskRequestStd request = new WTCTaskRequestStd();
        request.setAppId("wtte");
        request.setTaskId(taskId);
        // 非试算
        request.setTrial(false);
        request.setSource(WTCSource.SCHEDULE.getCode());
        request.setTaskId(taskId);
        // Version is the bill number, an underscore and the current time formatted as yyyy-MM-dd
        // HH:mm:ss, so two runs of one bill within the same second get the same version.
        request.setVersion(bill.getBillNo() + "_" + WTCDateUtils.date2Str(new Date(), "yyyy-MM-dd HH:mm:ss"));
        request.setDesc(bill.getBillNo());
        request.setCreatorId(RequestContext.get().getCurrUserId());

        request.setCategory("wtte_qttie");
        request.setStartDate(selectedDateRange.getBegin());
        request.setEndDate(selectedDateRange.getEnd());

        Map<String, Object> paramMap = Maps.newHashMapWithExpectedSize(6);
        paramMap.put("number", taskId);
        paramMap.put("name", ResManager.loadKDString("定额核算", "QTCalculateService_0",
                "wtc-wtes-business", new Object[0]));
        paramMap.put("saveStep", Boolean.FALSE);
        // tiePlanId starts as the default plan and is replaced by the system-parameter tie plan
        // when that is non-zero; for example, a parameter of 0 keeps queryDefaultPlanId's value.
        paramMap.put("planId", AccountPlanUtil.queryQuotaDefaultDeductPlanId());
        paramMap.put("tiePlanId", AccountPlanUtil.queryDefaultPlanId());
        //敞口方案
        long tiePlanId = SystemParamQueryUtil.getDefaultTiePlanId();
        if (0L != tiePlanId) {
            paramMap.put("tiePlanId", tiePlanId);
        }
        // Mode "B" matches the mode used by genQtCalResultDy to obtain the empty result object.
        paramMap.put("accountmode", "B");
        // Both type lists are empty, so the result record gets empty type collections and the
        // engine request gets empty type id lists.
        paramMap.put("qttype", WTCCollections.modifiableEmptyList());
        paramMap.put("dyqttype", WTCCollections.modifiableEmptyList());
        //设置核算单据ID
        paramMap.put("computingBillId", bill.getId());
        request.setParams(paramMap);
        request.setDetail(employeeInfoList);
        return request;
    }

    /**
     * Truncates to whole seconds in the default calendar; for example, 23:59:59.999 becomes
     * 23:59:59.000.
     */
    private static Date eraseMillis(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    /**
     * 生成定额计算结果对象
     *
     * @param req 定额请求
     * @return 定额方式的定额计算结果
     */
    private static DynamicObject genQtCalResultDy(WTCTaskRequestStd req) {
        DynamicObject resultObject = QTAccountModeHelper.getEmptyDynByAccountMode("B");
        // Values are copied straight from the request parameters; qttype and dyqttype are
        // overwritten further down with typed collections.
        resultObject.set("computingbillid", req.getParam("computingBillId"));
        resultObject.set("qttype", req.getParam("qttype"));
        resultObject.set("dyqttype", req.getParam("dyqttype"));
        resultObject.set("savestep", req.getParam("saveStep"));
        resultObject.set("org", RequestContext.get().getOrgId());
        resultObject.set("planid", req.getParam("planId"));
        resultObject.set("tieplanid", req.getParam("tiePlanId"));
        resultObject.set("creator", req.getCreatorId());
        resultObject.set("createtime", new Date());
        resultObject.set("taskid", req.getTaskId());
        // Result id equals the task id, which links the record to the sharded task.
        resultObject.set("id", req.getTaskId());
        resultObject.set("begindate", req.getStartDate());
        // Only the end date loses its milliseconds; the begin date is stored unchanged.
        resultObject.set("enddate", eraseMillis(req.getEndDate()));
        resultObject.set("version", req.getVersion());

        DataEntityPropertyCollection propertyCollection = resultObject.getDataEntityType().getProperties();
        // The item type of the qttype multi-basedata property is reused to build rows for both
        // qttype and dyqttype.
        MulBasedataProp mulBasedataProp = (MulBasedataProp) propertyCollection.get("qttype");
        DynamicObjectType mulType = mulBasedataProp.getDynamicCollectionItemPropertyType();
        DynamicObjectCollection qtTypes = new DynamicObjectCollection();
        // 定额类型
        for (Long qtTypeId : (List<Long>) req.getParam("qttype")) {
            DynamicObject dynamicObject = new DynamicObject(mulType);
            dynamicObject.set("fbasedataid_id", qtTypeId);
            qtTypes.add(dynamicObject);
        }
        resultObject.set("qttype", qtTypes);
        // 动态定额类型
        DynamicObjectCollection dyQtTypes = new DynamicObjectCollection();
        for (Long qtTypeId : (List<Long>) req.getParam("dyqttype")) {
            DynamicObject dynamicObject = new DynamicObject(mulType);
            dynamicObject.set("fbasedataid_id", qtTypeId);
            dyQtTypes.add(dynamicObject);
        }
        resultObject.set("dyqttype", dyQtTypes);

        return resultObject;
    }

    //构建协同请求
    private static QuotaRequestStd getQtTieRequestByTask(WTCTaskRequestStd taskRequest, WTCTaskDispatchRequest subTaskReq, List<Object> shardingDetailList) {
        // 基于task 构建 quota 依据标准
        QuotaRequestStd quotaRequestStd = new QuotaRequestStd();
        // 是否试算
        quotaRequestStd.setTest(taskRequest.isTrial());
        //设置分片taskID
        quotaRequestStd.setSubTaskId(subTaskReq.getShardingTask().getSubTaskId());
        //设置任务ID
        quotaRequestStd.setTaskId(taskRequest.getTaskId());
        // 实时核算，不分发
        quotaRequestStd.setDistributeTask(false);
        // 设置分片index
        quotaRequestStd.setShardingIndex(subTaskReq.getShardingTask().getIndex());
        quotaRequestStd.setVersion(taskRequest.getVersion());
        // Dates are converted to LocalDate in the system time zone, so the time of day is dropped.
        quotaRequestStd.setStartDate(taskRequest.getStartDate().toInstant()
                .atZone(KDDateUtils.getSysTimeZone().toZoneId()).toLocalDate());
        quotaRequestStd.setEndDate(taskRequest.getEndDate().toInstant()
                .atZone(KDDateUtils.getSysTimeZone().toZoneId()).toLocalDate());
        quotaRequestStd.setSaveEvaluationDetail((Boolean) taskRequest.getParam("saveStep"));
        // toString then parseLong accepts any numeric type stored in the map; a missing value
        // becomes 0.
        quotaRequestStd.setPlanId(taskRequest.getParam("planId")==null?0:Long.parseLong(taskRequest.getParam("planId").toString()));
        quotaRequestStd.setTiePlanId(taskRequest.getParam("tiePlanId")==null?0:Long.parseLong(taskRequest.getParam("tiePlanId").toString()));
        quotaRequestStd.setCreateTime(LocalDateTime.now());
        quotaRequestStd.setCreateUserId(taskRequest.getCreatorId());
        // 定额项
        quotaRequestStd.setRegQtTypeIds((List<Long>) taskRequest.getParam("qttype"));
        quotaRequestStd.setDyQtTypeIds((List<Long>) taskRequest.getParam("dyqttype"));
        quotaRequestStd.setAccountMode((String) taskRequest.getParam("accountmode"));


        Object computingBillId = taskRequest.getParam("computingBillId");
        if (computingBillId != null) {
            quotaRequestStd.setComputingBillId(Long.parseLong(computingBillId.toString()));
        }
        // genReq never puts checkAuth, so for bill runs this stays at the request's default.
        Object checkAuth = taskRequest.getParam("checkAuth");
        if (null != checkAuth) {
            quotaRequestStd.setCheckAuth((Boolean) checkAuth);
        }

        // Fills employee, attendance-file and subject lists from the converted shard details.
        buildTaskSharding(quotaRequestStd, shardingDetailList);
        return quotaRequestStd;
    }

    /**
     * 切片信息 设置到请求参数中
     */
    private static void buildTaskSharding(QuotaRequestStd tieRequestStd, List taskShardingDetails) {
        // Unchecked cast back from the Object list built in runTaskForBill.
        List<WTCTaskCalShardingDetail> shareDetails = (List<WTCTaskCalShardingDetail>) taskShardingDetails;
        // Collected through sets, so the id lists are distinct and in no guaranteed order. The
        // subject list below keeps one entry per detail, in detail order.
        Set<Long> employeeBoIds = shareDetails.stream()
                .map(WTCTaskCalShardingDetail::getEmployeeId)
                .collect(Collectors.toSet());
        tieRequestStd.setEmployeeBoIds(new ArrayList<>(employeeBoIds));
        Set<Long> BoIds = shareDetails.stream()
                .map(WTCTaskCalShardingDetail::getAttFileBoId)
                .collect(Collectors.toSet());
        tieRequestStd.setAttFileBoIds(new ArrayList<>(BoIds));
        tieRequestStd.setAttPlainSubject(shareDetails.stream().map(BillIncCalHelper::buildAttSubject).collect(Collectors.toList()));
    }

    /**
     * 由切片明细构建考勤主体
     */
    private static AttPlainSubject buildAttSubject(WTCTaskCalShardingDetail shardingDetail) {
        // Copies only the employee and attendance-file ids; other subject fields are left at their
        // defaults.
        AttPlainSubject subject = new AttPlainSubject();
        subject.setEmployeeBoId(shardingDetail.getEmployeeId());
        subject.setAttFileBoid(shardingDetail.getAttFileBoId());
        return subject;
    }
}
