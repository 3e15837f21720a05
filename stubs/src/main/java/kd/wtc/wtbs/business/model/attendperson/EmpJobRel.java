/* Stand-in for the wtbs base module: the job held under an assignment on its timeline (hrpi_empjobrel row). */
package kd.wtc.wtbs.business.model.attendperson;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.business.timeline.AbstractTimeLineInfo;
import kd.wtc.wtbs.business.timeline.TimeLineInfo;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;

public class EmpJobRel extends AbstractTimeLineInfo {
    private static final long serialVersionUID = 1L;
    private final Long adminOrg;
    private final Long company;
    private final Long hrBu;
    private final Long job;
    private final Long jobClass;
    private final Long jobFamily;
    private final Long jobGrade;
    private final Long jobHr;
    private final Long jobLength;
    private final Long jobLevel;
    private final Long jobSeq;
    private final Long position;
    private final Date startDate;
    private final Date endDate;

    public EmpJobRel(TimeLineInfo timeLineInfo, DynamicObject row) {
        super(timeLineInfo);
        this.adminOrg = WTCDynamicObjectUtils.getId(row, "adminorg");
        this.company = WTCDynamicObjectUtils.getId(row, "company");
        this.hrBu = WTCDynamicObjectUtils.getId(row, "hrbu");
        this.job = WTCDynamicObjectUtils.getId(row, "job");
        this.jobClass = WTCDynamicObjectUtils.getId(row, "jobclass");
        this.jobFamily = WTCDynamicObjectUtils.getId(row, "jobfamily");
        this.jobGrade = WTCDynamicObjectUtils.getId(row, "jobgrade");
        this.jobHr = WTCDynamicObjectUtils.getId(row, "jobhr");
        this.jobLength = WTCDynamicObjectUtils.getId(row, "joblength");
        this.jobLevel = WTCDynamicObjectUtils.getId(row, "joblevel");
        this.jobSeq = WTCDynamicObjectUtils.getId(row, "jobseq");
        this.position = WTCDynamicObjectUtils.getId(row, "position");
        this.startDate = WTCDynamicObjectUtils.getDate(row, "startdate");
        this.endDate = WTCDynamicObjectUtils.getDate(row, "enddate");
    }

    public Long getAdminOrg() { return adminOrg; }
    public Long getCompany() { return company; }
    public Long getHrBu() { return hrBu; }
    public Long getJob() { return job; }
    public Long getJobClass() { return jobClass; }
    public Long getJobFamily() { return jobFamily; }
    public Long getJobGrade() { return jobGrade; }
    public Long getJobHr() { return jobHr; }
    public Long getJobLength() { return jobLength; }
    public Long getJobLevel() { return jobLevel; }
    public Long getJobSeq() { return jobSeq; }
    public Long getPosition() { return position; }
    public Date getStartDate() { return startDate; }
    public Date getEndDate() { return endDate; }
}
