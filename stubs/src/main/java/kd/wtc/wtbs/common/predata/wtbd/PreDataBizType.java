/* Stand-in for the wtbs base module: predata ids of wtbd business types. */
package kd.wtc.wtbs.common.predata.wtbd;

public final class PreDataBizType {
    public static final Long PD_1040_S = 1040L;
    public static final Long PD_1050_S = 1050L;

    private PreDataBizType() {
    }
}
