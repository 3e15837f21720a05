/* Stand-in for the HR SDK (kd.sdk.hr): unit in which service years are reported. */
package kd.sdk.hr.hrpi.common.enums;

public enum ServiceYearQueryModel {
    YEAR
}
