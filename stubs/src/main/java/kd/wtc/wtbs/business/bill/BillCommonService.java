/* Stand-in for the wtbs base module: common checks on bill rows. */
package kd.wtc.wtbs.business.bill;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;

public class BillCommonService {
    private static final BillCommonService INSTANCE = new BillCommonService();

    public static BillCommonService getInstance() {
        return INSTANCE;
    }

    /** Whether the leave/trip bill entry was cancelled (flag "cancelstatus", the field the bill queries load). */
    public boolean checkEntryCancelStatus(DynamicObject entryRow) {
        return WTCDynamicObjectUtils.getBool(entryRow, "cancelstatus")
                || WTCDynamicObjectUtils.getBool(entryRow, "iscancel")
                || "C".equals(WTCDynamicObjectUtils.getString(entryRow, "entrystatus"));
    }
}
