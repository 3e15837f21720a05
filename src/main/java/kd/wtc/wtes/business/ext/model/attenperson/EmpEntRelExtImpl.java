/*
 * Adapts an EmpEntRel model to the EmpEntRelExt interface by delegating every getter straight to
 * the wrapped model. The model's timeline info goes to AbstractTimelineVersionExt, so version
 * handling comes from the parent class and this class only reads fields.
 */
package kd.wtc.wtes.business.ext.model.attenperson;

import java.util.Date;

import kd.sdk.wtc.wtes.business.tie.model.attenperson.EmpEntRelExt;
import kd.wtc.wtbs.business.model.attendperson.EmpEntRel;
import kd.wtc.wtbs.business.timeline.ext.AbstractTimelineVersionExt;

/**
 * description: 人企关系Ext实现
 *
 */
public class EmpEntRelExtImpl extends AbstractTimelineVersionExt implements EmpEntRelExt {

    /**
     * The single data source for every getter; it is set once in the constructor and never
     * reassigned.
     */
    private EmpEntRel empEntRel;

    /**
     * The argument must be non-null, because its timeline info is read before the field is
     * assigned.
     */
    public EmpEntRelExtImpl(EmpEntRel empEntRel) {
        super(empEntRel.getTimeLineInfo());
        this.empEntRel = empEntRel;
    }


    @Override
    public String getOldEmpNumber() {
        return empEntRel.getOldEmpNumber();
    }

    @Override
    public Date getStartDate() {
        return empEntRel.getStartDate();
    }

    @Override
    public Long getLaborRelStatus() {
        return empEntRel.getLaborRelStatus();
    }

    /**
     * The model spells this accessor getEnddate; the Ext name only changes the casing.
     */
    @Override
    public Date getEndDate() {
        return empEntRel.getEnddate();
    }

    @Override
    public Long getLaborRelType() {
        return empEntRel.getLaborreltype();
    }

    @Override
    public Date getEntryDate() {
        return empEntRel.getEntrydate();
    }

    @Override
    public Long getCandidate() {
        return empEntRel.getCandidate();
    }

    @Override
    public String getIsHired() {
        return empEntRel.getIshired();
    }

    @Override
    public Long getEnterprise() {
        return empEntRel.getEnterprise();
    }

    @Override
    public Long getEmployee() {
        return empEntRel.getEmployee();
    }
}
