/* Stand-in for the HR SDK (kd.sdk.hr): kind of service years (social work age, company service, cumulative company service). */
package kd.sdk.hr.hrpi.common.enums;

public enum ServiceYearType {
    SOCIALWORKAGE, COMSERVICEYEAR, COMSERCOUNT
}
