/* Stand-in for the wtbs base module: system parameters of the apps, read from the settings under "<app>.<key>". */
package kd.wtc.wtbs.common.util;

import kd.wtc.wtbs.common.bill.BillSystemParam;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;

public final class SystemParamQueryUtil {

    private SystemParamQueryUtil() {
    }

    /** The parameter value; a missing check-box parameter reads as false, any other missing one as null. */
    public static Object getValueByAppNumAndKey(String appNumber, String key) {
        Object value = WTCAppContextHelper.getSysParams().get(appNumber + "." + key);
        if (value == null && key != null && key.contains("checkbox")) {
            return Boolean.FALSE;
        }
        return value;
    }

    /** The default accounting (tie) plan id, "wtte.defaulttieplan"; 0 when none is set. */
    public static long getDefaultTiePlanId() {
        Long id = WTCAppContextHelper.getSysParams().getLong("wtte.defaulttieplan", 0L);
        return id == null ? 0L : id;
    }

    /** The bill (wtabm) system parameters. */
    public static BillSystemParam getBillSystemParam() {
        BillSystemParam param = new BillSystemParam();
        param.setSupCountCalType(WTCAppContextHelper.getSysParams().getString("wtabm.supcountcaltype", null));
        return param;
    }
}
