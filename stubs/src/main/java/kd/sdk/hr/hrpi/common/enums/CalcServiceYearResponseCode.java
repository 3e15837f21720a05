/* Stand-in for the HR SDK (kd.sdk.hr): outcome code of one service-year calculation. */
package kd.sdk.hr.hrpi.common.enums;

public enum CalcServiceYearResponseCode {
    SUCCESS, FAIL
}
