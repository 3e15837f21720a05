/*
 * Where a time bucket lies relative to the rostered shift: in a work session, in a break of the
 * shift, before or after the shift, or in time without any plan (a day off).
 */
package kd.wtc.wtes.business.model.rlra;

public enum TimeBucketPositionEnum {

    IN_SHIFT("1"),
    IN_REST("2"),
    BEFORE_SHIFT("3"),
    AFTER_SHIFT("4"),
    NON_PLAN_TIME("5");

    public final String code;

    TimeBucketPositionEnum(String code) {
        this.code = code;
    }
}
