/*
 * The property of a time bucket within the day's shift, advanced point by point while the day is
 * split: on-duty supposed points (types 2, 3, 19, 21, 22, 25) and a rest end (15) start
 * attendance, a rest start (14) starts a rest, off-duty supposed points (10, 11, 20, 23, 24, 26)
 * end the shift. A day off (offNonPlan) keeps the property it has.
 */
package kd.wtc.wtes.business.model.rlra;

import kd.wtc.wtes.common.pairtime.AbstractCardPoint;

public enum ShiftTimeBucketPropertyEnum {

    BEFORE_SHIFT("1"),
    ATTENDANCE("2"),
    REST("3"),
    AFTER_SHIFT("4"),
    CORE_ATT("5");

    public final String code;

    ShiftTimeBucketPropertyEnum(String code) {
        this.code = code;
    }

    public TimeBucketPositionEnum genTimeBucketPosition() {
        switch (this) {
            case ATTENDANCE:
            case CORE_ATT:
                return TimeBucketPositionEnum.IN_SHIFT;
            case REST:
                return TimeBucketPositionEnum.IN_REST;
            case AFTER_SHIFT:
                return TimeBucketPositionEnum.AFTER_SHIFT;
            default:
                return TimeBucketPositionEnum.BEFORE_SHIFT;
        }
    }

    public ShiftTimeBucketPropertyEnum switchShiftTimeBucketPropertyStatus(AbstractCardPoint cardPoint, boolean offNonPlan) {
        if (offNonPlan) {
            return this;
        }
        switch (cardPoint.getPointType()) {
            case 2:
            case 3:
            case 19:
            case 21:
            case 22:
            case 25:
            case 15:
                return ATTENDANCE;
            case 14:
                return REST;
            case 10:
            case 11:
            case 20:
            case 23:
            case 24:
            case 26:
                return AFTER_SHIFT;
            default:
                return this;
        }
    }
}
