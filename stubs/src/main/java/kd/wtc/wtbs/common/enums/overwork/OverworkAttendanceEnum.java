/* Stand-in for the wtbs base module: overtime attendance items by day-type change (bids of the predata attendance items). */
package kd.wtc.wtbs.common.enums.overwork;

public enum OverworkAttendanceEnum {
    /** 工作日转节假日 */
    OT_WORKHOLIDATTID(1510L),
    /** 节假日转工作日 */
    OT_HOILDWORKATTID(1520L),
    /** 工作日转休息日 */
    OT_WORKRESTATTID(1530L),
    /** 休息日转工作日 */
    OT_RESTWORKATTID(1540L);

    private final Long bid;

    OverworkAttendanceEnum(Long bid) {
        this.bid = bid;
    }

    public Long getBid() {
        return bid;
    }
}
