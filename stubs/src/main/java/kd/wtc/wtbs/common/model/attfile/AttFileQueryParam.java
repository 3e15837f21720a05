/* Stand-in for the wtbs base module: an attendance-file query: versions in force in [startDate, endDate] of the given persons or files. */
package kd.wtc.wtbs.common.model.attfile;

import java.io.Serializable;
import java.util.Date;
import java.util.Set;

import kd.bos.orm.query.QFilter;

public class AttFileQueryParam implements Serializable {

    private static final long serialVersionUID = 1L;

    /** Fields the accounting task checks need from an attendance file. */
    public static final String attCalProperties =
            "id,boid,number,bsed,bsled,startdate,enddate,employee.id,org.id,atttag,atttag.attendstatus,wtteinfo.storageto";

    private Date startDate;
    private Date endDate;
    private Set<Long> employeeSetIds;
    private Set<Long> setBoIds;
    private String attStatus;
    private Boolean authCheck = Boolean.TRUE;
    private String properties;

    public AttFileQueryParam() {
    }

    public AttFileQueryParam(Date startDate, Date endDate) {
        this.startDate = startDate;
        this.endDate = endDate;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public Set<Long> getEmployeeSetIds() {
        return employeeSetIds;
    }

    public void setEmployeeSetIds(Set<Long> employeeSetIds) {
        this.employeeSetIds = employeeSetIds;
    }

    public Set<Long> getSetBoIds() {
        return setBoIds;
    }

    public void setSetBoIds(Set<Long> setBoIds) {
        this.setBoIds = setBoIds;
    }

    public void setAttStatus(String attStatus) {
        this.attStatus = attStatus;
    }

    public void setAuthCheck(Boolean authCheck) {
        this.authCheck = authCheck;
    }

    public String getProperties() {
        return properties;
    }

    public void setProperties(String properties) {
        this.properties = properties;
    }

    /** Extra filter on wtp_attfilebase, and-ed to the others. */
    private QFilter qFilter;

    public QFilter getqFilter() {
        return qFilter;
    }

    public void setqFilter(QFilter qFilter) {
        this.qFilter = qFilter;
    }
}
