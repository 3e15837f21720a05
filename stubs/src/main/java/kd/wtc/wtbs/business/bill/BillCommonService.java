/* Stand-in for the wtbs base module: common checks on bill rows. */
package kd.wtc.wtbs.business.bill;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;

public class BillCommonService {
    private static final BillCommonService INSTANCE = new BillCommonService();

    public static BillCommonService getInstance() {
        return INSTANCE;
    }

    /** Whether the bill entry was cancelled (flag "iscancel", or entry status "entrystatus" = "C"). */
    public boolean checkEntryCancelStatus(DynamicObject entryRow) {
        return WTCDynamicObjectUtils.getBool(entryRow, "iscancel")
                || "C".equals(WTCDynamicObjectUtils.getString(entryRow, "entrystatus"));
    }
}
