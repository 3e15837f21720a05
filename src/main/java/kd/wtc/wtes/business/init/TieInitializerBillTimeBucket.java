/*
 * Splits the bills loaded under BILL_DYNAMICOBJECT into time buckets along the rosters of ROSTER
 * (AttBillTimeBucketUtil.listByAttPersonIdAndRangeDate) and indexes them as AttBillTimeBucketData
 * under BILL_TIME_BUCKET. Both keys must come from earlier initializer groups.
 */
package kd.wtc.wtes.business.init;

import kd.wtc.wtes.business.core.init.InitParam;
import kd.wtc.wtes.business.core.init.InitParamResult;
import kd.wtc.wtes.business.core.init.TieParamInitializer;
import kd.wtc.wtes.business.model.AttBillTimeBucketData;
import kd.wtc.wtes.business.model.ShiftTable;
import kd.wtc.wtes.business.util.AttBillTimeBucketUtil;

/**
 * 单据时间段初始化
 */
public class TieInitializerBillTimeBucket implements TieParamInitializer {

    @Override
    public InitParamResult init(InitParam initRequest) {
        ShiftTable shiftTable = (ShiftTable) initRequest.getInitParams().get("ROSTER");
        return InitParamResult.success(AttBillTimeBucketData.of(
                AttBillTimeBucketUtil.listByAttPersonIdAndRangeDate(initRequest, shiftTable)));
    }

    @Override
    public String category() {
        return "BILL_TIME_BUCKET";
    }
}
