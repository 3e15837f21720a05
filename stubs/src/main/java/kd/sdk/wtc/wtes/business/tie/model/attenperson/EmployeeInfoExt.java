/* Stand-in for the extension SDK (kd.sdk.wtc): the attendance person's HR data as handed to extension code. */
package kd.sdk.wtc.wtes.business.tie.model.attenperson;

public interface EmployeeInfoExt {
    EmployeeExt getEmployeeExt();

    EmpEntRelExt getEmpEntRelExt();

    TrialPeriodExt getTrialPeriodExt();

    EmpJobRelExt getEmpJobRelExt();
}
