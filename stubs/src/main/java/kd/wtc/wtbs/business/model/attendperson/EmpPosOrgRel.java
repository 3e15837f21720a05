/* Stand-in for the wtbs base module: a position/organisation assignment of an employee (hrpi_empposorgrel row). */
package kd.wtc.wtbs.business.model.attendperson;

import java.util.Date;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.business.timeline.AbstractTimeLineInfo;
import kd.wtc.wtbs.business.timeline.TimeLineInfo;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;

public class EmpPosOrgRel extends AbstractTimeLineInfo {
    private static final long serialVersionUID = 1L;
    private final Long adminOrg;
    private final Long company;
    private final Long contractworkplace;
    private final Long job;
    private final Long position;
    private final Long workplace;
    private final Long posStatus;
    private final Long posType;
    private final Long assignment;
    private final String isPrimary;
    private final Integer orgRelSeq;
    private final Integer timeSeq;
    private final Date startDate;
    private final Date endDate;
    private final Map<String, Object> extAttribute;

    public EmpPosOrgRel(TimeLineInfo timeLineInfo, DynamicObject row, Map<String, Object> extAttribute) {
        super(timeLineInfo);
        this.adminOrg = WTCDynamicObjectUtils.getId(row, "adminorg");
        this.company = WTCDynamicObjectUtils.getId(row, "company");
        this.contractworkplace = WTCDynamicObjectUtils.getId(row, "contractworkplace");
        this.job = WTCDynamicObjectUtils.getId(row, "job");
        this.position = WTCDynamicObjectUtils.getId(row, "position");
        this.workplace = WTCDynamicObjectUtils.getId(row, "workplace");
        this.posStatus = WTCDynamicObjectUtils.getId(row, "posstatus");
        this.posType = WTCDynamicObjectUtils.getId(row, "postype");
        this.assignment = WTCDynamicObjectUtils.getId(row, "assignment");
        this.isPrimary = WTCDynamicObjectUtils.getString(row, "isprimary");
        this.orgRelSeq = WTCDynamicObjectUtils.getInteger(row, "orgrelseq");
        this.timeSeq = WTCDynamicObjectUtils.getInteger(row, "timeseq");
        this.startDate = WTCDynamicObjectUtils.getDate(row, "startdate");
        this.endDate = WTCDynamicObjectUtils.getDate(row, "enddate");
        this.extAttribute = extAttribute;
    }

    public long getId() { return getTimeLineInfo().getId(); }
    public Long getAdminOrg() { return adminOrg; }
    public Long getCompany() { return company; }
    public Long getContractworkplace() { return contractworkplace; }
    public Long getJob() { return job; }
    public Long getPosition() { return position; }
    public Long getWorkplace() { return workplace; }
    public Long getPosStatus() { return posStatus; }
    public Long getPosType() { return posType; }
    public Long getAssignment() { return assignment; }
    public String getIsPrimary() { return isPrimary; }
    public Integer getOrgRelSeq() { return orgRelSeq; }
    public Integer getTimeSeq() { return timeSeq; }
    public Date getStartDate() { return startDate; }
    public Date getEndDate() { return endDate; }
    public Map<String, Object> getExtAttribute() { return extAttribute; }
}
