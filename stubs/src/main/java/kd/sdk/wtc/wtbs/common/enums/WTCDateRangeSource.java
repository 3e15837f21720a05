/* Stand-in for the extension SDK (kd.sdk.wtc): the plan whose date-range condition is evaluated (leave, trip, overtime, exception). */
package kd.sdk.wtc.wtbs.common.enums;

public enum WTCDateRangeSource {
    VP, TP, OTP, EX
}
