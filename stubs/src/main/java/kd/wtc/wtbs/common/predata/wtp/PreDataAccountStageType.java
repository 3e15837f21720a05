/* Stand-in for the wtbs base module: predata ids of accounting-plan phase types (tie and quota). */
package kd.wtc.wtbs.common.predata.wtp;

public final class PreDataAccountStageType {
    /** 休假核算阶段 */
    public static final Long PD_1030_S = 1030L;
    /** 期间汇总阶段 */
    public static final Long PD_1100_S = 1100L;
    /** 定额：调整后阶段 */
    public static final Long PD_QT_1110_S = 2110L;
    /** 定额：生成阶段 */
    public static final Long PD_QT_1150_S = 2150L;
    /** 定额：结转阶段 */
    public static final Long PD_QT_1180_S = 2180L;

    private PreDataAccountStageType() {
    }
}
