/*
 * Presents an EmpPosOrgRel model as an EmpPosOrgRelExt, delegating each getter to the wrapped
 * model without transforming the values. The model's timeline info is handed to
 * AbstractTimelineVersionExt, so versioning comes from the base class while this class only
 * exposes fields.
 */
package kd.wtc.wtes.business.ext.model.attenperson;

import java.util.Date;

import kd.sdk.wtc.wtes.business.tie.model.attenperson.EmpPosOrgRelExt;
import kd.wtc.wtbs.business.model.attendperson.EmpPosOrgRel;
import kd.wtc.wtbs.business.timeline.ext.AbstractTimelineVersionExt;

/**
 * description: 雇员任职岗位信息的EXT对象实现
 *
 */
public class EmpPosOrgRelExtImpl extends AbstractTimelineVersionExt implements EmpPosOrgRelExt {

    private EmpPosOrgRel empPosOrgRel;

    /**
     * A null argument fails here, because the timeline info is read before assignment, so the
     * getters can rely on the field being set.
     */
    public EmpPosOrgRelExtImpl(EmpPosOrgRel empPosOrgRel) {
        super(empPosOrgRel.getTimeLineInfo());
        this.empPosOrgRel = empPosOrgRel;
    }


    @Override
    public String getIsPrimary() {
        return empPosOrgRel.getIsPrimary();
    }

    @Override
    public Date getStartDate() {
        return empPosOrgRel.getStartDate();
    }

    @Override
    public Long getPosStatus() {
        return empPosOrgRel.getPosStatus();
    }


    @Override
    public Long getPosType() {
        return empPosOrgRel.getPosType();
    }

    @Override
    public Long getWorkplace() {
        return empPosOrgRel.getWorkplace();
    }


    @Override
    public Date getEndDate() {
        return empPosOrgRel.getEndDate();
    }

    /**
     * Returns the Integer exactly as the model holds it, with no default applied, so a missing
     * sequence comes back as null.
     */
    @Override
    public Integer getOrgRelSeq() {
        return empPosOrgRel.getOrgRelSeq();
    }

    @Override
    public Integer getTimeSeq() {
        return empPosOrgRel.getTimeSeq();
    }

    @Override
    public Long getCompany() {
        return empPosOrgRel.getCompany();
    }

    @Override
    public Long getAdminOrg() {
        return empPosOrgRel.getAdminOrg();
    }

    @Override
    public Long getPosition() {
        return empPosOrgRel.getPosition();
    }

    @Override
    public Long getJob() {
        return empPosOrgRel.getJob();
    }

    /**
     * The model's accessor is getContractworkplace; only the casing of the Ext name differs.
     */
    @Override
    public Long getContractWorkPlace() {
        return empPosOrgRel.getContractworkplace();
    }
}
