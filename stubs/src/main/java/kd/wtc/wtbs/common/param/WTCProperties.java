/* Stand-in for the wtbs base module: the platform properties, read from the same settings as WTCAppContextHelper. */
package kd.wtc.wtbs.common.param;

import kd.wtc.wtbs.common.helper.WTCAppContextHelper;

public class WTCProperties {

    public Boolean getBoolean(String key, Boolean defaultValue) {
        return WTCAppContextHelper.getProjectParams().getBoolean(key, defaultValue);
    }
}
