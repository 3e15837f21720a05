/*
 * Punch-card tags a time bucket can carry: normal, missing punch-in and missing punch-out. The
 * code is the number of the tag record (pctagid); a bucket's tag text may hold several codes.
 */
package kd.wtc.wtes.business.model.rlra;

public enum PunchCardTagEnum {

    NORMAL("1010_S"),
    IN_ABSENT("1020_S"),
    OUT_ABSENT("1030_S");

    public final String code;

    PunchCardTagEnum(String code) {
        this.code = code;
    }
}
