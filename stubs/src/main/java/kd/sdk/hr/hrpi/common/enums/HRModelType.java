/* Stand-in for the HR SDK (kd.sdk.hr): whether ids denote employees or assignments. */
package kd.sdk.hr.hrpi.common.enums;

public enum HRModelType {
    EMPLOYEE, ASSIGNMENT
}
