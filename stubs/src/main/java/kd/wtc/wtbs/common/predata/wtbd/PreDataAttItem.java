/* Stand-in for the wtbs base module: predata ids (bids) of wtbd_attitem attendance items the engine names. */
package kd.wtc.wtbs.common.predata.wtbd;

public final class PreDataAttItem {
    /** 原始出勤时长 */
    public static final Long PD_AT_1020 = 1020L;
    /** 实际出勤时长 */
    public static final Long PD_AT_1040 = 1040L;
    /** 定额公式结转失效（天） */
    public static final Long PD_QT_FMCDINVALID_DAY = 5010L;
    /** 定额公式结转失效（小时） */
    public static final Long PD_QT_FMCDINVALID_HOUR = 5020L;

    private PreDataAttItem() {
    }
}
