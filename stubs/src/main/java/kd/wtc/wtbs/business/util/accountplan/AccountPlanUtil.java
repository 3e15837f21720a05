/* Stand-in for the wtbs base module: default account plans, rows of wtp_accountplan (id, plantype "A" daily / "B" quota deduction, isdefault). */
package kd.wtc.wtbs.business.util.accountplan;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;

public class AccountPlanUtil {
    public static final String ENTITY = "wtp_accountplan";

    private AccountPlanUtil() {
    }

    /** Id of the default daily-calculation plan, 0 when none is marked default. */
    public static long queryDefaultPlanId() {
        return defaultOf("A");
    }

    /** Id of the default quota-deduction plan, 0 when none is marked default. */
    public static long queryQuotaDefaultDeductPlanId() {
        return defaultOf("B");
    }

    private static long defaultOf(String planType) {
        DynamicObject[] rows = new HRBaseServiceHelper(ENTITY).loadDynamicObjectArray(
                new QFilter[]{new QFilter("plantype", "=", planType)});
        if (rows != null) {
            for (DynamicObject row : rows) {
                if (WTCDynamicObjectUtils.getBool(row, "isdefault")) {
                    return row.getLong("id");
                }
            }
        }
        return 0L;
    }
}
