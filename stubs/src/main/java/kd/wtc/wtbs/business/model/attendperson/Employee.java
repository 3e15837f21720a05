/* Stand-in for the wtbs base module: one version of an employee (hrpi_employee row) with the fields the engine reads. */
package kd.wtc.wtbs.business.model.attendperson;

import java.util.Date;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.business.timeseq.AbstractTimeSeqVersion;
import kd.wtc.wtbs.business.timeseq.TimeSeqInfo;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;

public class Employee extends AbstractTimeSeqVersion {
    private static final long serialVersionUID = 1L;
    private final String empNumber;
    private final String name;
    private final Long marriageStatus;
    private final Long nationality;
    private final Long gender;
    private final Date marryDate;
    private final String headSculpture;
    private final String isPrimary;
    private final Date birthDay;
    private final String oldEmpNumber;
    private final Map<String, Object> extAttribute;

    public Employee(TimeSeqInfo timeSeqInfo, DynamicObject row, Map<String, Object> extAttribute) {
        super(timeSeqInfo);
        this.empNumber = WTCDynamicObjectUtils.getString(row, "empnumber");
        this.name = WTCDynamicObjectUtils.getString(row, "name");
        this.marriageStatus = WTCDynamicObjectUtils.getId(row, "marriagestatus");
        this.nationality = WTCDynamicObjectUtils.getId(row, "nationality");
        this.gender = WTCDynamicObjectUtils.getId(row, "gender");
        this.marryDate = WTCDynamicObjectUtils.getDate(row, "marrydate");
        this.headSculpture = WTCDynamicObjectUtils.getString(row, "headsculpture");
        this.isPrimary = WTCDynamicObjectUtils.getString(row, "isprimary");
        this.birthDay = WTCDynamicObjectUtils.getDate(row, "birthday");
        this.oldEmpNumber = WTCDynamicObjectUtils.getString(row, "oldempnumber");
        this.extAttribute = extAttribute;
    }

    public String getEmpNumber() { return empNumber; }
    public String getName() { return name; }
    public Long getMarriageStatus() { return marriageStatus; }
    public Long getNationality() { return nationality; }
    public Long getGender() { return gender; }
    public Date getMarryDate() { return marryDate; }
    public String getHeadSculpture() { return headSculpture; }
    public String getIsPrimary() { return isPrimary; }
    public Date getBirthDay() { return birthDay; }
    public String getOldEmpNumber() { return oldEmpNumber; }
    public Map<String, Object> getExtAttribute() { return extAttribute; }
}
