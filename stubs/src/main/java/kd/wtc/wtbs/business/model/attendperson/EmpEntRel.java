/* Stand-in for the wtbs base module: an employment (entry) relation of an employee on its timeline (hrpi_empentrel row). */
package kd.wtc.wtbs.business.model.attendperson;

import java.util.Date;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.business.timeline.AbstractTimeLineInfo;
import kd.wtc.wtbs.business.timeline.TimeLineInfo;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;

public class EmpEntRel extends AbstractTimeLineInfo {
    private static final long serialVersionUID = 1L;
    private final Long candidate;
    private final Long employee;
    private final Long enterprise;
    private final Date entrydate;
    private final Date startDate;
    private final Date enddate;
    private final String ishired;
    private final Long laborRelStatus;
    private final Long laborreltype;
    private final String oldEmpNumber;
    private final Map<String, Object> extAttribute;

    public EmpEntRel(TimeLineInfo timeLineInfo, DynamicObject row, Map<String, Object> extAttribute) {
        super(timeLineInfo);
        this.candidate = WTCDynamicObjectUtils.getId(row, "candidate");
        this.employee = WTCDynamicObjectUtils.getId(row, "employee");
        this.enterprise = WTCDynamicObjectUtils.getId(row, "enterprise");
        this.entrydate = WTCDynamicObjectUtils.getDate(row, "entrydate");
        this.startDate = WTCDynamicObjectUtils.getDate(row, "startdate");
        this.enddate = WTCDynamicObjectUtils.getDate(row, "enddate");
        this.ishired = WTCDynamicObjectUtils.getString(row, "ishired");
        this.laborRelStatus = WTCDynamicObjectUtils.getId(row, "laborrelstatus");
        this.laborreltype = WTCDynamicObjectUtils.getId(row, "laborreltype");
        this.oldEmpNumber = WTCDynamicObjectUtils.getString(row, "oldempnumber");
        this.extAttribute = extAttribute;
    }

    public long getId() { return getTimeLineInfo().getId(); }
    public Long getCandidate() { return candidate; }
    public Long getEmployee() { return employee; }
    public Long getEnterprise() { return enterprise; }
    public Date getEntrydate() { return entrydate; }
    public Date getStartDate() { return startDate; }
    public Date getEnddate() { return enddate; }
    public String getIshired() { return ishired; }
    public Long getLaborRelStatus() { return laborRelStatus; }
    public Long getLaborreltype() { return laborreltype; }
    public String getOldEmpNumber() { return oldEmpNumber; }
    public Map<String, Object> getExtAttribute() { return extAttribute; }
}
