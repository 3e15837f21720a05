/* Stand-in for the wtbs base module: data statuses of history versions that count as in force ("1" effective, "2" expired). */
package kd.wtc.wtbs.business.history.service;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class WTCCommonHisService {
    public static final String EFFECTIVE = "1";
    public static final String EXPIRED = "2";

    private WTCCommonHisService() {
    }

    public static List<String> getEffectDataStatus() {
        return new ArrayList<>(Arrays.asList(EFFECTIVE, EXPIRED));
    }
}
