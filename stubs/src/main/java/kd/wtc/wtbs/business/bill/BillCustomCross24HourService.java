/*
 * Stand-in for the wtbs base module: the cross-24-hour leave parameters, read from the row of wtp_billcross24param
 * (allowcross24hourva, defbycustomparamsva, timerangestart, timerangeend, referencecurrentday); defaults when absent.
 */
package kd.wtc.wtbs.business.bill;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.common.bill.BillCross24HourParams;

public class BillCustomCross24HourService {

    private BillCustomCross24HourService() {
    }

    public static BillCross24HourParams getBillCross24HourParams() {
        BillCross24HourParams params = new BillCross24HourParams();
        DynamicObject[] rows = new HRBaseServiceHelper("wtp_billcross24param").loadDynamicObjectArray(new kd.bos.orm.query.QFilter[0]);
        if (rows == null || rows.length == 0) {
            return params;
        }
        DynamicObject row = rows[0];
        params.setAllowCross24HourVa(WTCDynamicObjectUtils.getBool(row, "allowcross24hourva"));
        params.setDefByCustomParamsVa(WTCDynamicObjectUtils.getBool(row, "defbycustomparamsva"));
        params.setReferenceCurrentDay(WTCDynamicObjectUtils.getBool(row, "referencecurrentday"));
        Integer start = WTCDynamicObjectUtils.getInteger(row, "timerangestart");
        Integer end = WTCDynamicObjectUtils.getInteger(row, "timerangeend");
        params.setTimeRangeStart(start == null ? 0 : start);
        params.setTimeRangeEnd(end == null ? 0 : end);
        return params;
    }
}
