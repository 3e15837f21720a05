/* Stand-in for the wtbs base module: labels written into the calculation report (trace spans). */
package kd.wtc.wtbs.wtes.common.calreport;

import kd.bos.dataentity.resource.ResManager;

public enum CalcReportConstantsEnum {
    ACCMT_FORMULA_RESULT("累计公式结果"),
    ATTRECORDADJUST_STORE_TIME("考勤记录调整入库耗时"),
    ATTRECORD_STORE_TIME("考勤记录入库耗时"),
    ATT_PERIOD_CLEAN_TIME("期间数据清理耗时"),
    CALCULATEDETAIL_STORE_TIME("核算明细入库耗时"),
    CALCULATE_CHAIN("核算链"),
    CALCULATE_CHAIN_RESULT("核算链结果"),
    CALCULATE_CHAIN_TIESCHEME("核算方案"),
    CALCULATE_DATE_RANGER("核算日期范围"),
    CALCULATE_PIPELINE("核算管道"),
    CALCULATE_RESULT("核算结果"),
    COUNTMSGRECORD_STORE_TIME("统计消息入库耗时"),
    EXCLUDE_MESSAGE("排除信息"),
    EXRECORD_STORE_TIME("异常记录入库耗时"),
    EXT_STORE_TIME("扩展数据入库耗时"),
    INIT_DATE_RANGE("初始化日期范围"),
    INIT_RESULT("初始化结果"),
    ONCE_STORE_BATCH_TIME("单批入库耗时"),
    PARAM_CODE("参数编码"),
    PARAM_INIT("参数初始化"),
    QUOTA_ATTRECORD_STORE_TIME("定额考勤记录入库耗时"),
    QUOTA_CALCULATEDETAIL_STORE_TIME("定额核算明细入库耗时"),
    RESULT_FAILED("失败"),
    RESULT_FAILED_REMARK("失败原因"),
    RESULT_SUCCESS("成功"),
    STORE_BATCH_NUM("入库批次数"),
    STORE_BATCH_TIME("入库总耗时"),
    SUBTASK_DISPATCHED_TIME("子任务分发耗时");

    private final String text;

    CalcReportConstantsEnum(String text) {
        this.text = text;
    }

    public String loadKDString() {
        return ResManager.loadKDString(text, "CalcReportConstantsEnum_" + name(), "wtc-wtbs-wtes");
    }
}
