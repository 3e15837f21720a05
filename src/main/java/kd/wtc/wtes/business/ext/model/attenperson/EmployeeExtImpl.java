/*
 * Wraps an Employee model as an EmployeeExt, delegating each personal-data getter directly to the
 * model. Unlike the relation adapters, it extends AbstractTimeSeqVersionExt and passes the model's
 * time-sequence info rather than timeline info.
 */
package kd.wtc.wtes.business.ext.model.attenperson;

import java.util.Date;

import kd.sdk.wtc.wtes.business.tie.model.attenperson.EmployeeExt;
import kd.wtc.wtbs.business.model.attendperson.Employee;
import kd.wtc.wtes.business.ext.timeseq.AbstractTimeSeqVersionExt;

/**
 * description: 员工工号、姓名、国籍、性别等信息
 *
 */
public class EmployeeExtImpl extends AbstractTimeSeqVersionExt implements EmployeeExt {

    /**
     * Source of every getter value; it is assigned only in the constructor.
     */
    private Employee employee;


    /**
     * The employee must be non-null, because getTimeSeqInfo is called on it before the field is
     * set.
     */
    public EmployeeExtImpl(Employee employee) {
        super(employee.getTimeSeqInfo());
        this.employee = employee;
    }


    @Override
    public String getEmpNumber() {
        return employee.getEmpNumber();
    }

    @Override
    public String getName() {
        return employee.getName();
    }

    @Override
    public Long getMarriageStatus() {
        return employee.getMarriageStatus();
    }

    @Override
    public Long getNationality() {
        return employee.getNationality();
    }

    @Override
    public Long getGender() {
        return employee.getGender();
    }

    @Override
    public Date getMarryDate() {
        return employee.getMarryDate();
    }

    @Override
    public String getHeadSculpture() {
        return employee.getHeadSculpture();
    }

    /**
     * Returned as the model's String, with no conversion to a boolean.
     */
    @Override
    public String getIsPrimary() {
        return employee.getIsPrimary();
    }

    @Override
    public Date getBirthDay() {
        return employee.getBirthDay();
    }

    @Override
    public String getOldEmpNumber() {
        return employee.getOldEmpNumber();
    }
}
