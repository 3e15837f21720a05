/*
 * Loads the attendance record revisions (day and period adjustments) of the run's persons through
 * the record adjust service, over the accounting periods of ATT_PERIOD, and places the period
 * revisions in their periods: AttRecordTrimData under ATT_RECORD_TRIM. ATT_PERIOD must come from
 * an earlier group.
 */
package kd.wtc.wtes.business.init;

import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtes.business.core.init.InitParam;
import kd.wtc.wtes.business.core.init.InitParamResult;
import kd.wtc.wtes.business.core.init.TieParamInitializer;
import kd.wtc.wtes.business.model.AttPeriodTable;
import kd.wtc.wtes.business.model.attrecordadjust.AttRecordTrim;
import kd.wtc.wtes.business.model.attrecordadjust.AttRecordTrimData;
import kd.wtc.wtes.business.service.IAttRecordAdjustService;
import kd.wtc.wtes.business.service.impl.AttRecordAdjustServiceImpl;

/**
 * 考勤记录调整初始化
 */
public class TieInitializerAttRecordTrim implements TieParamInitializer {

    @Override
    public InitParamResult init(InitParam initRequest) {
        AttPeriodTable attPeriodTable = (AttPeriodTable) initRequest.getInitParams().get("ATT_PERIOD");
        IAttRecordAdjustService adjustService = WTCAppContextHelper.getBean(AttRecordAdjustServiceImpl.class);
        AttRecordTrim attRecordTrim = adjustService.listRecordByAttPersonIdAndRangeDate(initRequest.getAttPersonIds(),
                initRequest.getStartDate(), initRequest.getEndDate(), attPeriodTable);
        // No person or no dates: an empty revision set rather than none.
        if (attRecordTrim == null) {
            attRecordTrim = AttRecordTrim.with().build();
        }
        return InitParamResult.success(new AttRecordTrimData(attRecordTrim, attPeriodTable));
    }

    @Override
    public String category() {
        return "ATT_RECORD_TRIM";
    }
}
