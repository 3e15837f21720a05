/* Stand-in for the wtbs base module: predata ids of accounting-plan steps. */
package kd.wtc.wtbs.common.predata.wtp;

public final class PreDataAccountSteps {
    /** 休假单初始化步骤 */
    public static final Long PD_LE_1010_S = 3010L;
    /** 加班单初始化步骤 */
    public static final Long PD_OT_1010_S = 4010L;

    private PreDataAccountSteps() {
    }
}
