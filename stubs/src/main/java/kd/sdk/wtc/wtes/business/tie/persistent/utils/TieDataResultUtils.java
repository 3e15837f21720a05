/* Stand-in for the extension SDK (kd.sdk.wtc): fields of saved result rows that plugins may read but not change. */
package kd.sdk.wtc.wtes.business.tie.persistent.utils;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class TieDataResultUtils {
    /** Daily main rows (wtte_attrecordbase). */
    public static final Set<String> dayMainBlackList = of("id", "attfileid", "attfilevid", "employeeid", "owndate",
            "versionid", "attperattperiodid", "calculatedate", "createtime");
    /** Daily detail rows (wtte_attrecorddetail). */
    public static final Set<String> dayDetailBlackList = of("id", "attmain", "attitemid", "attitemvid", "attitemtype",
            "owndate");
    /** Period main rows (wtte_atttotalbase). */
    public static final Set<String> periodMainBlackList = of("id", "attfileid", "attfilevid", "employeeid",
            "perattperiodid", "attperattperiodpk", "versionid", "createtime");
    /** Period detail rows (wtte_atttotaldetail). */
    public static final Set<String> periodDetailBlackList = of("id", "attmain", "attitemid", "attitemvid",
            "attitemtype", "perattperiodid");

    private TieDataResultUtils() {
    }

    private static Set<String> of(String... fields) {
        return Collections.unmodifiableSet(new HashSet<>(Arrays.asList(fields)));
    }
}
