/* Stand-in for the wtbs base module: an attendance-file query with permission check by app, form and field. */
package kd.wtc.wtbs.common.model.attfile;

import java.io.Serializable;
import java.util.Date;
import java.util.Set;

public class AttFileF7QueryParam implements Serializable {

    private static final long serialVersionUID = 1L;

    private String appId;
    private String formId;
    private String permField;
    private boolean orgAuthCheck;
    private String attStatus;
    private Set<Long> employeeSetIds;
    private Date startDate;
    private Date endDate;
    private String properties;

    public AttFileF7QueryParam() {
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public void setPermField(String permField) {
        this.permField = permField;
    }

    public void setOrgAuthCheck(boolean orgAuthCheck) {
        this.orgAuthCheck = orgAuthCheck;
    }

    public String getAttStatus() {
        return attStatus;
    }

    public void setAttStatus(String attStatus) {
        this.attStatus = attStatus;
    }

    public Set<Long> getEmployeeSetIds() {
        return employeeSetIds;
    }

    public void setEmployeeSetIds(Set<Long> employeeSetIds) {
        this.employeeSetIds = employeeSetIds;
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

    public String getProperties() {
        return properties;
    }

    public void setProperties(String properties) {
        this.properties = properties;
    }

}
