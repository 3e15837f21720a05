/* Stand-in for the wtbs base module: a personal attendance-period query by files or persons and a date range. */
package kd.wtc.wtbs.common.model.period;

import java.io.Serializable;
import java.util.Date;
import java.util.Set;

import kd.bos.orm.query.QFilter;

public class PerAttPeriodQueryParam implements Serializable {

    private static final long serialVersionUID = 1L;

    /** Fields of wtp_perattperiod every query selects. */
    public static final String COMMON_QUERYFIELDS = "id,attperiodid,perattperiodid,employeeid,attfileboid,attfileid,perattbegindate,perattenddate,"
            + "attperiodstartdate,attperiodenddate,periodid,periodname,perattperiodname,ascriptionyearmonth,mhsa,number,laststorage,firstnotstorage";

    private Set<Long> attFileBoIdSet;
    private Set<Long> employeeIdSet;
    private Date startDate;
    private Date endDate;
    private String properties;
    private Set<String> extKeys;
    private QFilter extendQFilter;

    public PerAttPeriodQueryParam() {
    }

    public Set<Long> getAttFileBoIdSet() {
        return attFileBoIdSet;
    }

    public void setAttFileBoIdSet(Set<Long> attFileBoIdSet) {
        this.attFileBoIdSet = attFileBoIdSet;
    }

    public Set<Long> getEmployeeIdSet() {
        return employeeIdSet;
    }

    public void setEmployeeIdSet(Set<Long> employeeIdSet) {
        this.employeeIdSet = employeeIdSet;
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

    public void setProperties(String properties) {
        this.properties = properties;
    }

    public Set<String> getExtKeys() {
        return extKeys;
    }

    public void setExtKeys(Set<String> extKeys) {
        this.extKeys = extKeys;
    }

    public QFilter getExtendQFilter() {
        return extendQFilter;
    }

    public void setExtendQFilter(QFilter extendQFilter) {
        this.extendQFilter = extendQFilter;
    }

}
