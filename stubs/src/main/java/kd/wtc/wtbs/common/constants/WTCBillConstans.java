/* Stand-in for the wtbs base module: bill status sets used in queries (billstatus in ...). */
package kd.wtc.wtbs.common.constants;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class WTCBillConstans {
    /** 审核中及已审核 */
    public static final List<String> AUDITING_STATUS = Collections.unmodifiableList(Arrays.asList("B", "C"));
    /** 审核中、已审核及在途 */
    public static final List<String> AUDIT_IN_WAY_STATUS = Collections.unmodifiableList(Arrays.asList("B", "C", "D"));

    private WTCBillConstans() {
    }
}
