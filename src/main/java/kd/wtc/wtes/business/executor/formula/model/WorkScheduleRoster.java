/*
 * One day of a work schedule (work calendar): the schedule id and date, the date type and date
 * attribute (names and codes), the shift id and, once resolved, the shift itself.
 */
package kd.wtc.wtes.business.executor.formula.model;

import java.util.Date;

import kd.wtc.wtes.business.model.ShiftSpec;

public class WorkScheduleRoster {

    private long workScheduleId;
    private Date date;
    private String dateAttribute;
    private String dateAttributeCode;
    private String dateType;
    private String dateTypeCode;
    private long shiftId;
    private ShiftSpec shit;

    public void setWorkScheduleId(long workScheduleId) {
        this.workScheduleId = workScheduleId;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setDateAttribute(String dateAttribute) {
        this.dateAttribute = dateAttribute;
    }

    public void setDateAttributeCode(String dateAttributeCode) {
        this.dateAttributeCode = dateAttributeCode;
    }

    public void setDateType(String dateType) {
        this.dateType = dateType;
    }

    public void setDateTypeCode(String dateTypeCode) {
        this.dateTypeCode = dateTypeCode;
    }

    public long getShiftId() {
        return shiftId;
    }

    public void setShiftId(long shiftId) {
        this.shiftId = shiftId;
    }

    public void setShit(ShiftSpec shit) {
        this.shit = shit;
    }
}
