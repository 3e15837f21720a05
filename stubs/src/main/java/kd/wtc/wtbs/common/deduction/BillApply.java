/* Stand-in for the wtbs base module: a leave bill as the quota deduction sees it (bill header and its entries). */
package kd.wtc.wtbs.common.deduction;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BillApply implements Serializable {

    private static final long serialVersionUID = 1L;

    private long id;
    private Long taskId;
    private String billNo;
    private long parentId;
    private long attFileBoId;
    private long attFileVId;
    private long employeeBoId;
    private long orgId;
    private Date applyTime;
    private List<BillApplyEntry> entryEntities = new ArrayList<>();

    public BillApply() {
    }

    public long getId() {
        return id;
    }

    public BillApply setId(long id) {
        this.id = id;
        return this;
    }

    public Long getTaskId() {
        return taskId;
    }

    public BillApply setTaskId(Long taskId) {
        this.taskId = taskId;
        return this;
    }

    public String getBillNo() {
        return billNo;
    }

    public BillApply setBillNo(String billNo) {
        this.billNo = billNo;
        return this;
    }

    public long getParentId() {
        return parentId;
    }

    public BillApply setParentId(long parentId) {
        this.parentId = parentId;
        return this;
    }

    public long getAttFileBoId() {
        return attFileBoId;
    }

    public BillApply setAttFileBoId(long attFileBoId) {
        this.attFileBoId = attFileBoId;
        return this;
    }

    public long getAttFileVId() {
        return attFileVId;
    }

    public BillApply setAttFileVId(long attFileVId) {
        this.attFileVId = attFileVId;
        return this;
    }

    public long getEmployeeBoId() {
        return employeeBoId;
    }

    public BillApply setEmployeeBoId(long employeeBoId) {
        this.employeeBoId = employeeBoId;
        return this;
    }

    public long getOrgId() {
        return orgId;
    }

    public BillApply setOrgId(long orgId) {
        this.orgId = orgId;
        return this;
    }

    public Date getApplyTime() {
        return applyTime;
    }

    public BillApply setApplyTime(Date applyTime) {
        this.applyTime = applyTime;
        return this;
    }

    public List<BillApplyEntry> getEntryEntities() {
        return entryEntities;
    }

    public BillApply setEntryEntities(List<BillApplyEntry> entryEntities) {
        this.entryEntities = entryEntities;
        return this;
    }

}
