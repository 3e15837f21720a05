/* Stand-in for the wtbs base module: predata ids of wtbd attendance attributes (data sources of the attendance business type). */
package kd.wtc.wtbs.common.predata.wtbd;

public final class PreDataAttendAttr {
    /** 原始出勤 */
    public static final Long PD_1020_S = 1020L;
    /** 实际出勤 */
    public static final Long PD_1110_S = 1110L;

    private PreDataAttendAttr() {
    }
}
