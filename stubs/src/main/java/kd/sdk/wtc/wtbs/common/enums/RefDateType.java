/* Stand-in for the extension SDK (kd.sdk.wtc): which day, relative to the calculation day, a shift condition reads. */
package kd.sdk.wtc.wtbs.common.enums;

public enum RefDateType {
    PREV_DAY, TODAY, NEXT_DAY
}
