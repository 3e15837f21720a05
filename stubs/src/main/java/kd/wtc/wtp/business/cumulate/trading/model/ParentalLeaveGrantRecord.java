/* Stand-in for the wtp module (kd.wtc.wtp): which parental-leave period was granted for one child birth of an attendance file. */
package kd.wtc.wtp.business.cumulate.trading.model;

import java.util.Date;

public class ParentalLeaveGrantRecord {
    private Long id;
    private Long attFileBoId;
    private long employeeId;
    private Long birthInfoId;
    private Integer childCount;
    private Date birthDate;
    private int periodNum;
    private Long qtTypeId;
    private Date genStartDate;
    private Date genEndDate;
    private Long lineDetailId;
    private String status;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getAttFileBoId() {
        return attFileBoId;
    }

    public void setAttFileBoId(Long attFileBoId) {
        this.attFileBoId = attFileBoId;
    }

    public long getEmployeeId() {
        return employeeId;
    }

    public void setEmployeeId(long employeeId) {
        this.employeeId = employeeId;
    }

    public Long getBirthInfoId() {
        return birthInfoId;
    }

    public void setBirthInfoId(Long birthInfoId) {
        this.birthInfoId = birthInfoId;
    }

    public Integer getChildCount() {
        return childCount;
    }

    public void setChildCount(Integer childCount) {
        this.childCount = childCount;
    }

    public Date getBirthDate() {
        return birthDate;
    }

    public void setBirthDate(Date birthDate) {
        this.birthDate = birthDate;
    }

    public int getPeriodNum() {
        return periodNum;
    }

    public void setPeriodNum(int periodNum) {
        this.periodNum = periodNum;
    }

    public Long getQtTypeId() {
        return qtTypeId;
    }

    public void setQtTypeId(Long qtTypeId) {
        this.qtTypeId = qtTypeId;
    }

    public Date getGenStartDate() {
        return genStartDate;
    }

    public void setGenStartDate(Date genStartDate) {
        this.genStartDate = genStartDate;
    }

    public Date getGenEndDate() {
        return genEndDate;
    }

    public void setGenEndDate(Date genEndDate) {
        this.genEndDate = genEndDate;
    }

    public Long getLineDetailId() {
        return lineDetailId;
    }

    public void setLineDetailId(Long lineDetailId) {
        this.lineDetailId = lineDetailId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
