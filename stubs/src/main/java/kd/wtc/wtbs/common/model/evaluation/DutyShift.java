/* Stand-in for the wtbs base module: one roster entry: the shift of an attendance file on a date. */
package kd.wtc.wtbs.common.model.evaluation;

import java.io.Serializable;
import java.util.Date;

import kd.wtc.wtbs.common.enums.DateAttribute;
import kd.wtc.wtbs.common.model.common.DateType;

public class DutyShift implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long employeeId;
    private Long attFileBaseBoId;
    private Date rosterDate;
    private String rosterType;
    private long shiftId;
    private Long holiday;
    private DateType dateTypeModel;
    private DateType originDateTypeModel;
    private DateAttribute dateAttribute;
    private DateAttribute orginDateAttribute;

    public DutyShift() {
    }

    public Long getEmployeeId() {
        return employeeId;
    }

    public void setEmployeeId(Long employeeId) {
        this.employeeId = employeeId;
    }

    public Long getAttFileBaseBoId() {
        return attFileBaseBoId;
    }

    public void setAttFileBaseBoId(Long attFileBaseBoId) {
        this.attFileBaseBoId = attFileBaseBoId;
    }

    public Date getRosterDate() {
        return rosterDate;
    }

    public void setRosterDate(Date rosterDate) {
        this.rosterDate = rosterDate;
    }

    public String getRosterType() {
        return rosterType;
    }

    public void setRosterType(String rosterType) {
        this.rosterType = rosterType;
    }

    public long getShiftId() {
        return shiftId;
    }

    public void setShiftId(long shiftId) {
        this.shiftId = shiftId;
    }

    public Long getHoliday() {
        return holiday;
    }

    public void setHoliday(Long holiday) {
        this.holiday = holiday;
    }

    public DateType getDateTypeModel() {
        return dateTypeModel;
    }

    public void setDateTypeModel(DateType dateTypeModel) {
        this.dateTypeModel = dateTypeModel;
    }

    public DateType getOriginDateTypeModel() {
        return originDateTypeModel;
    }

    public void setOriginDateTypeModel(DateType originDateTypeModel) {
        this.originDateTypeModel = originDateTypeModel;
    }

    public DateAttribute getDateAttribute() {
        return dateAttribute;
    }

    public void setDateAttribute(DateAttribute dateAttribute) {
        this.dateAttribute = dateAttribute;
    }

    public DateAttribute getOrginDateAttribute() {
        return orginDateAttribute;
    }

    public void setOrginDateAttribute(DateAttribute orginDateAttribute) {
        this.orginDateAttribute = orginDateAttribute;
    }

}
