/*
 * Loads the approved leave, overtime and business-trip bills of the run's persons and dates
 * through the loaders of AttBillTimeBucketUtil.billEntry, keyed like them by schedule-config key
 * (vp, otp, tp), under BILL_DYNAMICOBJECT. The bill time-bucket initializer of a later group
 * splits these bills; formula providers read them as they are.
 */
package kd.wtc.wtes.business.init;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtes.business.core.init.InitParam;
import kd.wtc.wtes.business.core.init.InitParamResult;
import kd.wtc.wtes.business.core.init.TieParamInitializer;
import kd.wtc.wtes.business.util.AttBillTimeBucketUtil;

/**
 * 单据数据初始化（请假单、加班单、出差单）
 */
public class TieInitializerBillDynamicObject implements TieParamInitializer {

    @Override
    public InitParamResult init(InitParam initRequest) {
        Map<String, List<DynamicObject>> bills = new HashMap<>(8);
        for (Map.Entry<String, Function<InitParam, List<DynamicObject>>> entry : AttBillTimeBucketUtil.billEntry.entrySet()) {
            List<DynamicObject> billDys = entry.getValue().apply(initRequest);
            bills.put(entry.getKey(), billDys == null ? Collections.emptyList() : billDys);
        }
        return InitParamResult.success(bills);
    }

    @Override
    public String category() {
        return "BILL_DYNAMICOBJECT";
    }
}
