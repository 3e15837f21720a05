/*
 * Exposes an EmpJobRel model through the EmpJobRelExt interface, with each getter returning the
 * matching field of the wrapped model unchanged. The constructor passes the model's timeline info
 * to AbstractTimelineVersionExt, which supplies the version behaviour. Nothing is cached or
 * computed here, so every read reflects the model's current state.
 */
package kd.wtc.wtes.business.ext.model.attenperson;

import java.util.Date;

import kd.sdk.wtc.wtes.business.tie.model.attenperson.EmpJobRelExt;
import kd.wtc.wtbs.business.model.attendperson.EmpJobRel;
import kd.wtc.wtbs.business.timeline.ext.AbstractTimelineVersionExt;

/**
 * description: 人员任职资格Ext实现
 *
 */
public class EmpJobRelExtImpl extends AbstractTimelineVersionExt implements EmpJobRelExt {

    /**
     * Backing model for all getters; only the constructor assigns it.
     */
    private EmpJobRel empJobRel;

    /**
     * The model must be non-null, because getTimeLineInfo is called on it before the field is
     * stored.
     */
    public EmpJobRelExtImpl(EmpJobRel empJobRel) {
        super(empJobRel.getTimeLineInfo());
        this.empJobRel = empJobRel;
    }

    @Override
    public Long getJob() {
        return empJobRel.getJob();
    }

    @Override
    public Long getJobLevel() {
        return empJobRel.getJobLevel();
    }

    @Override
    public Long getJobGrade() {
        return empJobRel.getJobGrade();
    }

    @Override
    public Long getJobHr() {
        return empJobRel.getJobHr();
    }

    @Override
    public Date getStartDate() {
        return empJobRel.getStartDate();
    }

    @Override
    public Date getEndDate() {
        return empJobRel.getEndDate();
    }

    @Override
    public Long getCompany() {
        return empJobRel.getCompany();
    }

    @Override
    public Long getAdminOrg() {
        return empJobRel.getAdminOrg();
    }

    @Override
    public Long getPosition() {
        return empJobRel.getPosition();
    }

    @Override
    public Long getJobLength() {
        return empJobRel.getJobLength();
    }

    @Override
    public Long getHrBu() {
        return empJobRel.getHrBu();
    }

    @Override
    public Long getJobClass() {
        return empJobRel.getJobClass();
    }

    @Override
    public Long getJobFamily() {
        return empJobRel.getJobFamily();
    }

    @Override
    public Long getJobSeq() {
        return empJobRel.getJobSeq();
    }
}
