/*
 * Exposes a TrialPeriod model as a TrialPeriodExt through plain delegation. Unlike the sibling
 * adapters, it extends no version base class, so no timeline or time-sequence info is passed on.
 */
package kd.wtc.wtes.business.ext.model.attenperson;

import java.util.Date;

import kd.sdk.wtc.wtes.business.tie.model.attenperson.TrialPeriodExt;
import kd.wtc.wtbs.business.model.attendperson.TrialPeriod;

/**
 * description: 试用期信息
 *
 */
public class TrialPeriodExtImpl  implements TrialPeriodExt {

    /**
     * 试用期信息
     */
    private TrialPeriod trialPeriod;

    /**
     * No null check is made here, and the getters dereference the field directly.
     * EmployeeInfoExtImpl only constructs this class after confirming the trial period is
     * non-null.
     */
    public TrialPeriodExtImpl(TrialPeriod trialPeriod) {
        this.trialPeriod = trialPeriod;

    }

    @Override
    public Long getAssignment() {
        return trialPeriod.getAssignment();
    }

    @Override
    public Date getPreEndDate() {
        return trialPeriod.getPreenddate();
    }

    /**
     * Maps to the model's getRealendate accessor and keeps the Ext name's spelling as it is.
     */
    @Override
    public Date getRealEnDDate() {
        return trialPeriod.getRealendate();
    }

    @Override
    public Date getTrialStartDate() {
        return trialPeriod.getTrialstartdate();
    }

    @Override
    public Long getTrialStatus() {
        return trialPeriod.getTrialstatus();
    }

    @Override
    public Long getEmployee() {
        return trialPeriod.getEmployee();
    }
}
