/*
 * Builds one EmployeeInfoExt view of an AttendPersonModel by wrapping each of its four parts
 * (employee, enterprise relation, trial period and job relation) in the matching Ext adapter. All
 * wrapping happens once in the constructor, and the getters only return the stored adapters. A
 * part that the model lacks stays null, so callers must null-check each getter's result.
 */
package kd.wtc.wtes.business.ext.model.attenperson;

import kd.sdk.wtc.wtes.business.tie.model.attenperson.EmpEntRelExt;
import kd.sdk.wtc.wtes.business.tie.model.attenperson.EmpJobRelExt;
import kd.sdk.wtc.wtes.business.tie.model.attenperson.EmployeeExt;
import kd.sdk.wtc.wtes.business.tie.model.attenperson.EmployeeInfoExt;
import kd.sdk.wtc.wtes.business.tie.model.attenperson.TrialPeriodExt;
import kd.wtc.wtbs.business.model.attendperson.EmpEntRel;
import kd.wtc.wtbs.business.model.attendperson.EmpJobRel;
import kd.wtc.wtbs.business.model.attendperson.Employee;
import kd.wtc.wtbs.business.model.attendperson.TrialPeriod;
import kd.wtc.wtes.business.model.attendperson.AttendPersonModel;

/**
 * description: 雇员信息
 *
 */
public class EmployeeInfoExtImpl implements EmployeeInfoExt {

    /**
     * 员工
     */
    private EmployeeExt employeeExt;
    /**
     * 人员任职
     */
    private EmpEntRelExt empEntRelExt;
    /**
     * 试用期
     */
    private TrialPeriodExt trialPeriodExt;
    /**
     * 任职关系
     */
    private EmpJobRelExt  empJobRelExt;


    /**
     * The model itself must be non-null. Each part is checked before wrapping because the adapter
     * constructors dereference their argument, and most also read its timeline or time-sequence
     * info. For example, a model with no trial period yields a null getTrialPeriodExt while the
     * other three adapters are still built.
     */
    public EmployeeInfoExtImpl(AttendPersonModel attendPersonModel) {
        //初始化对象
        Employee employee = attendPersonModel.getEmployee();
        if (null != employee) {
            this.employeeExt = new EmployeeExtImpl(employee);
        }
        EmpEntRel empEntRel = attendPersonModel.getEmpEntRel();
        if (null != empEntRel) {
            this.empEntRelExt = new EmpEntRelExtImpl(empEntRel);
        }
        TrialPeriod trialPeriod = attendPersonModel.getTrialPeriod();
        if (null != trialPeriod) {
            this.trialPeriodExt = new TrialPeriodExtImpl(trialPeriod);
        }
        EmpJobRel empJobRel = attendPersonModel.getEmpJobRel();
        if (null != empJobRel) {
            this.empJobRelExt = new EmpJobRelExtImpl(empJobRel);
        }
    }


    /**
     * Returns null when the source model had no Employee; the same holds for each getter below.
     */
    @Override
    public EmployeeExt getEmployeeExt() {
        return employeeExt;
    }

    @Override
    public EmpEntRelExt getEmpEntRelExt() {
        return empEntRelExt;
    }

    @Override
    public TrialPeriodExt getTrialPeriodExt() {
        return trialPeriodExt;
    }

    @Override
    public EmpJobRelExt getEmpJobRelExt() {
        return empJobRelExt;
    }
}
