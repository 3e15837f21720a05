/*
 * Day a shift time refers to, relative to the shift date: the day before, the same day or the
 * next day. refIndex is the offset in days.
 */
package kd.wtc.wtes.common.enums;

public enum RefDateType {

    LASTDAY(-1),

    TODAY(0),

    NEXTDAY(1);

    public final int refIndex;

    RefDateType(int refIndex) {
        this.refIndex = refIndex;
    }
}
