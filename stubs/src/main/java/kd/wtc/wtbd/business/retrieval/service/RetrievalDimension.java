/* Stand-in for the wtbd module: what a retrieval is made for — attendance file (version and business id), employee, assignment and date — and the values retrieved for it. */
package kd.wtc.wtbd.business.retrieval.service;

import java.util.Date;

import kd.wtc.wtbs.business.rulecondition.RuleConditionValues;

public abstract class RetrievalDimension extends RuleConditionValues {
    private static final long serialVersionUID = 1L;
    private Long attFileBoId;
    private Long attFileId;
    private Long employeeBoId;
    private Long depempBoId;
    private Date ownDate;

    public Long getAttFileBoId() { return attFileBoId; }
    public void setAttFileBoId(Long attFileBoId) { this.attFileBoId = attFileBoId; }
    public Long getAttFileId() { return attFileId; }
    public void setAttFileId(Long attFileId) { this.attFileId = attFileId; }
    public Long getEmployeeBoId() { return employeeBoId; }
    public void setEmployeeBoId(Long employeeBoId) { this.employeeBoId = employeeBoId; }
    public Long getDepempBoId() { return depempBoId; }
    public void setDepempBoId(Long depempBoId) { this.depempBoId = depempBoId; }
    public Date getOwnDate() { return ownDate; }
    public void setOwnDate(Date ownDate) { this.ownDate = ownDate; }
}
