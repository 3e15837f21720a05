/* Stand-in for the wtbs base module: how breast-feeding time is taken (specialvamethod ids). */
package kd.wtc.wtbs.wtp.enums.vaplan;

public enum BaseSetTimeBreastDayTypeEnum {
    /** 晚到 */
    COME_LATE(1010L),
    /** 早走 */
    GO_EARLY(1020L);

    public final long id;

    BaseSetTimeBreastDayTypeEnum(long id) {
        this.id = id;
    }
}
