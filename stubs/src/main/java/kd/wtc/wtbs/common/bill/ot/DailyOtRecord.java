/* Stand-in for the wtbs base module: one overtime bill entry's result for a day (row of wtte_dailyotrecord). */
package kd.wtc.wtbs.common.bill.ot;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

public class DailyOtRecord implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long orgId;
    private Long employeeId;
    private Long attFileBoId;
    private Long attFileVId;
    private Long billId;
    private Long billEntryId;
    private String billNo;
    private String batchBillNo;
    private Date startDate;
    private Date endDate;
    private Long otTypeId;
    private long otTime;
    private long otTimeResult;
    private BigDecimal otTimeResultDay = BigDecimal.ZERO;
    private String signTime;
    private String applyType;
    private boolean change;
    private Long createId;
    private Date createTime;
    private Long modifierId;
    private Date modifyTime;

    public DailyOtRecord() {
    }

    public Long getOrgId() {
        return orgId;
    }

    public DailyOtRecord setOrgId(Long orgId) {
        this.orgId = orgId;
        return this;
    }

    public Long getEmployeeId() {
        return employeeId;
    }

    public DailyOtRecord setEmployeeId(Long employeeId) {
        this.employeeId = employeeId;
        return this;
    }

    public Long getAttFileBoId() {
        return attFileBoId;
    }

    public DailyOtRecord setAttFileBoId(Long attFileBoId) {
        this.attFileBoId = attFileBoId;
        return this;
    }

    public Long getAttFileVId() {
        return attFileVId;
    }

    public DailyOtRecord setAttFileVId(Long attFileVId) {
        this.attFileVId = attFileVId;
        return this;
    }

    public Long getBillId() {
        return billId;
    }

    public DailyOtRecord setBillId(Long billId) {
        this.billId = billId;
        return this;
    }

    public Long getBillEntryId() {
        return billEntryId;
    }

    public DailyOtRecord setBillEntryId(Long billEntryId) {
        this.billEntryId = billEntryId;
        return this;
    }

    public String getBillNo() {
        return billNo;
    }

    public DailyOtRecord setBillNo(String billNo) {
        this.billNo = billNo;
        return this;
    }

    public String getBatchBillNo() {
        return batchBillNo;
    }

    public DailyOtRecord setBatchBillNo(String batchBillNo) {
        this.batchBillNo = batchBillNo;
        return this;
    }

    public Date getStartDate() {
        return startDate;
    }

    public DailyOtRecord setStartDate(Date startDate) {
        this.startDate = startDate;
        return this;
    }

    public Date getEndDate() {
        return endDate;
    }

    public DailyOtRecord setEndDate(Date endDate) {
        this.endDate = endDate;
        return this;
    }

    public Long getOtTypeId() {
        return otTypeId;
    }

    public DailyOtRecord setOtTypeId(Long otTypeId) {
        this.otTypeId = otTypeId;
        return this;
    }

    public long getOtTime() {
        return otTime;
    }

    public DailyOtRecord setOtTime(long otTime) {
        this.otTime = otTime;
        return this;
    }

    public long getOtTimeResult() {
        return otTimeResult;
    }

    public DailyOtRecord setOtTimeResult(long otTimeResult) {
        this.otTimeResult = otTimeResult;
        return this;
    }

    public BigDecimal getOtTimeResultDay() {
        return otTimeResultDay;
    }

    public DailyOtRecord setOtTimeResultDay(BigDecimal otTimeResultDay) {
        this.otTimeResultDay = otTimeResultDay;
        return this;
    }

    public String getSignTime() {
        return signTime;
    }

    public DailyOtRecord setSignTime(String signTime) {
        this.signTime = signTime;
        return this;
    }

    public String getApplyType() {
        return applyType;
    }

    public DailyOtRecord setApplyType(String applyType) {
        this.applyType = applyType;
        return this;
    }

    public boolean isChange() {
        return change;
    }

    public DailyOtRecord setChange(boolean change) {
        this.change = change;
        return this;
    }

    public Long getCreateId() {
        return createId;
    }

    public DailyOtRecord setCreateId(Long createId) {
        this.createId = createId;
        return this;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public DailyOtRecord setCreateTime(Date createTime) {
        this.createTime = createTime;
        return this;
    }

    public Long getModifierId() {
        return modifierId;
    }

    public DailyOtRecord setModifierId(Long modifierId) {
        this.modifierId = modifierId;
        return this;
    }

    public Date getModifyTime() {
        return modifyTime;
    }

    public DailyOtRecord setModifyTime(Date modifyTime) {
        this.modifyTime = modifyTime;
        return this;
    }

}
