/*
 * Consumes bill messages for incremental calculation in two phases. A bill without a task id gets
 * a tie task started through WTTEServiceHelper, with the bill's range widened by a day on each
 * side. A bill with a task id is first checked against that tie task's details; if any detail did
 * not succeed, the quota run is skipped. Otherwise BillIncCalHelper runs the quota calculation
 * synchronously. Each path records its outcome through BillIncrCalcService.saveValidLog with
 * status "A", "B" or "C" and an error code.
 */
package kd.wtc.wtes.business.bill;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mq.MessageAcker;
import kd.hr.hbp.business.service.message.HRMessageConsumer;
import kd.sdk.wtc.wtte.business.helper.WTTEServiceHelper;
import kd.sdk.wtc.wtte.business.tietask.TieTaskReq;
import kd.sdk.wtc.wtte.business.tietask.TieTaskResp;
import kd.wtc.wtbs.business.bill.VaBillService;
import kd.wtc.wtbs.business.caltask.common.WTCCalTaskDetailEntity;
import kd.wtc.wtbs.business.helper.WTCTaskServiceHelper;
import kd.wtc.wtbs.business.task.base.BootTaskRes;
import kd.wtc.wtbs.business.task.common.WTCTaskDetailStatus;
import kd.wtc.wtbs.business.util.accountplan.AccountPlanUtil;
import kd.wtc.wtbs.common.deduction.BillApply;
import kd.wtc.wtbs.common.model.DateRange;
import kd.wtc.wtbs.common.util.SystemParamQueryUtil;
import kd.wtc.wtbs.common.util.WTCCollectionIndexUtil;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;

public class BillIncrCalcConsumer extends HRMessageConsumer {
    private static final Log LOG = LogFactory.getLog(BillIncrCalcConsumer.class);

    /**
     * 实时计算业务处理
     *
     * @param data      消息体
     * @param messageId 消息体ID
     * @param resend    是否重发
     * @param acker     消息确认对象
     */
    @Override
    public void consumeMessage(Object data, String messageId, boolean resend, MessageAcker acker) {
        // Payloads that are not BillApply are logged and discarded, so they are not redelivered.
        if (!(data instanceof BillApply)) {
            LOG.warn("incrCalc.scene=onMessage.illegalArgument,data={},messageId={},resend={}",
                    data,
                    messageId,
                    resend);
            acker.discard(messageId);
            return;
        }
        BillApply billApply = (BillApply) data;
        long billId = billApply.getId();
        String billNo = billApply.getBillNo();
        if (LOG.isDebugEnabled()) {
            LOG.debug("incrCalc.billNo={},billId={},scene=onMessage,messageId={},resend={}",
                    billNo,
                    billId,
                    messageId,
                    resend);

        }

        // Without a task id, the tie phase runs instead of the quota run; callTieTask acks or
        // denies the message itself.
        if (null == billApply.getTaskId()) {
            this.callTieTask(messageId, acker, billApply);
            return;
        }
        BillIncrCalcService service = new BillIncrCalcService();
        // 已有敞口任务时，检查任务明细是否全部成功
        List<WTCCalTaskDetailEntity> wtcCalTaskDetailEntities = WTCTaskServiceHelper.batchLoadTaskDetailByTaskIdAndSubTaskId("wtte_tie", billApply.getTaskId(), 0L, null);

        // An empty detail list skips the check and goes straight to the quota run.
        if (WTCCollections.isNotEmpty(wtcCalTaskDetailEntities)) {
            List<WTCCalTaskDetailEntity> failTaskDetail = wtcCalTaskDetailEntities.stream()
                    .filter(taskDetail -> WTCTaskDetailStatus.SUCCESS != taskDetail.getTaskDetailState())
                    .collect(Collectors.toList());
            if (WTCCollections.isNotEmpty(failTaskDetail)) {
                String errMsg = "";
                // Only the first failing detail's exception text goes into the log, under code
                // ERROR_TIE_SYS_001.
                Optional<WTCCalTaskDetailEntity> eleFromList = WTCCollectionIndexUtil.getEleFromList(failTaskDetail, 0);
                if (eleFromList.isPresent()) {
                    errMsg = eleFromList.get().getExInfo();
                }
                service.saveValidLog(billApply, "ERROR_TIE_SYS_001", errMsg, "B");
                acker.ack(messageId);
                return;
            }

        }

        BootTaskRes bootTaskRes = null;
        try {
            // runTaskForBill already catches its own exceptions; this catch still guarantees a
            // non-null result for the status mapping below.
            bootTaskRes = BillIncCalHelper.runTaskForBill(billApply);
        } catch (Exception exp) {
            LOG.warn("incrCalc.billNo=", billNo, exp);
            bootTaskRes = new BootTaskRes();
            bootTaskRes.markSysError(exp.getMessage());
        }

        String errMsg;
        // Success logs status "C" with empty code and message. Each error kind logs status "B"
        // with its own code and the task id appended, for example "can not sharding;taskId:123".
        if (bootTaskRes.isSuccess()) {
            service.saveValidLog(billApply, "", "", "C");
        } else if (bootTaskRes.isSysError()) {
            errMsg = bootTaskRes.getSysErrMsg() + ";taskId:" + bootTaskRes.getRequestTaskId();
            service.saveValidLog(billApply, "ERROR_QT_SYS_001", errMsg, "B");
        } else if (bootTaskRes.isBizError()) {
            errMsg = bootTaskRes.getBizErrMsg() + ";taskId:" + bootTaskRes.getRequestTaskId();
            service.saveValidLog(billApply, "ERROR_QT_BIZ_001", errMsg, "B");
        } else {
            errMsg = bootTaskRes.getSysErrMsg() + bootTaskRes.getBizErrMsg() + ";taskId:" + bootTaskRes.getRequestTaskId();
            service.saveValidLog(billApply, "ERROR_QT_OTHER_001", errMsg, "B");
        }

        // Acked once the outcome log is saved, whichever of the four outcomes occurred.
        acker.ack(messageId);


    }

    /**
     * Returns true whenever the service answers, accepted or rejected, and false only on an
     * exception; consumeMessage ignores the value.
     */
    private boolean callTieTask(String messageId, MessageAcker acker, BillApply billApply) {
        BillIncrCalcService service = new BillIncrCalcService();

        String billNo = billApply.getBillNo();
        try {
            TieTaskReq req = new TieTaskReq();
            // The tie task covers only the bill's own attendance file.
            req.setAttFileBoIds(Lists.newArrayList(billApply.getAttFileBoId()));
            req.setSaveStep(false);
            String desc = ResManager.loadKDString("核算单据:{0}。", "BillIncrCalcConsumer_0",
                    "wtc-wtes-business", billNo);
            req.setDesc(desc);
            //填入组织
            req.setOrg(billApply.getOrgId());
            // 方案id,使用敞口配置中的默认敞口方案，如果没，就使用默认敞口方案
            req.setTiePlanId(this.getTiePlanId());
            // 起始结束日期
            DateRange dateRange = VaBillService.getInstance().getDateRange(billApply);
            // Expected range is widened by one day on each side; for example, a bill from the 5th
            // to the 7th asks for the 4th to the 8th.
            req.setExpectStartDate(WTCDateUtils.addDays(dateRange.getBegin(), -1));
            req.setExpectEndDate(WTCDateUtils.addDays(dateRange.getEnd(), 1));
            Map<String, Object> paramMap = Maps.newHashMapWithExpectedSize(2);
            // 单据信息
            paramMap.put("BILL_CALC_EXT_PARAM", billApply);
            req.setExtParams(paramMap);
            TieTaskResp tieTaskResp = WTTEServiceHelper.startTieTask(req);
            if (tieTaskResp.getStatus()) {
                service.saveValidLog(billApply, null, null, "A");
                // The returned task id is written onto this bill object after status "A" is
                // logged.
                billApply.setTaskId(tieTaskResp.getTaskId());
                acker.ack(messageId);
                return true;
            } else {
                //未提交成功
                acker.deny(messageId);
                service.saveValidLog(billApply, tieTaskResp.getErrorCode(), tieTaskResp.getErrorMsg(), "B");
                LOG.warn("incrCalc.billNo_{} error_{}", billNo, tieTaskResp.getErrorMsg());
                return true;

            }
        } catch (Exception e) {
            // On an exception the message is denied and the failure is logged under ERROR_TIE_001.
            acker.deny(messageId);
            LOG.warn("incrCalc.billNo {}, {} ", billNo, e);
            // 记录失败日志
            service.saveValidLog(billApply, "ERROR_TIE_001", e.getMessage(), "B");
            return false;
        }

    }

    /**
     * 获取协同方案：优先取系统参数中的默认敞口方案，否则取默认方案
     */
    private long getTiePlanId() {
        // 方案id,使用敞口配置中的默认敞口方案，如果没，就使用默认敞口方案
        return SystemParamQueryUtil.getDefaultTiePlanId() != 0 ? SystemParamQueryUtil.getDefaultTiePlanId()
                : AccountPlanUtil.queryDefaultPlanId();

    }
}
