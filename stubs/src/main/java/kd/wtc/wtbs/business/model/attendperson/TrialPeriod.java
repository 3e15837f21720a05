/* Stand-in for the wtbs base module: a probation record of an assignment (hrpi_trialperiod row). */
package kd.wtc.wtbs.business.model.attendperson;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;

public class TrialPeriod {
    private final Long assignment;
    private final Long empStage;
    private final Long employee;
    private final Date modifytime;
    private final Date preenddate;
    private final Date realendate;
    private final Date trialstartdate;
    private final Long trialstatus;

    public TrialPeriod(DynamicObject row) {
        this.assignment = WTCDynamicObjectUtils.getId(row, "assignment");
        this.empStage = WTCDynamicObjectUtils.getId(row, "empstage");
        this.employee = WTCDynamicObjectUtils.getId(row, "employee");
        this.modifytime = WTCDynamicObjectUtils.getDate(row, "modifytime");
        this.preenddate = WTCDynamicObjectUtils.getDate(row, "preenddate");
        this.realendate = WTCDynamicObjectUtils.getDate(row, "realendate");
        this.trialstartdate = WTCDynamicObjectUtils.getDate(row, "trialstartdate");
        this.trialstatus = WTCDynamicObjectUtils.getId(row, "trialstatus");
    }

    public Long getAssignment() { return assignment; }
    public Long getEmpStage() { return empStage; }
    public Long getEmployee() { return employee; }
    public Date getModifytime() { return modifytime; }
    public Date getPreenddate() { return preenddate; }
    public Date getRealendate() { return realendate; }
    public Date getTrialstartdate() { return trialstartdate; }
    public Long getTrialstatus() { return trialstatus; }
}
