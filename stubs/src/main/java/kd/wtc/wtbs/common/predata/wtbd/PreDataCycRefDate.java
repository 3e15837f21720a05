/* Stand-in for the wtbs base module: predata ids of wtbd_cycrefdate (cycle reference dates). */
package kd.wtc.wtbs.common.predata.wtbd;

public final class PreDataCycRefDate {
    public static final Long PD_1010_S = 1010L;
    public static final Long PD_1020_S = 1020L;
    public static final Long PD_1030_S = 1030L;
    public static final Long PD_1050_S = 1050L;
    public static final Long PD_1060_S = 1060L;
    public static final Long PD_1070_S = 1070L;
    public static final Long PD_1080_S = 1080L;
    public static final Long PD_1090_S = 1090L;
    public static final Long PD_1100_S = 1100L;
    public static final Long PD_1110_S = 1110L;
    public static final Long PD_1120_S = 1120L;

    private PreDataCycRefDate() {
    }
}
