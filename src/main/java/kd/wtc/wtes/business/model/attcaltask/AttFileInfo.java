/*
 * Holds one attendance-file row for a calculation run: its ids, a segment date range, a validity
 * flag with a message, accounted-to, lock, recalculation and storage dates, a linked employment id
 * and a map of QuotaCycInfo keyed by Long. Every field is read and written through plain accessors
 * with no checks, so callers own consistency between the dates. The constructor makes each new row
 * valid and accountable until a caller changes the two Boolean flags.
 */
package kd.wtc.wtes.business.model.attcaltask;

import java.io.Serializable;
import java.util.Date;
import java.util.Map;

import kd.wtc.wtes.business.quota.model.QuotaCycInfo;

/**
 * 考勤档案
 */
public class AttFileInfo implements Serializable {
    /**
     * Fixed so the serialized form of instances keeps its identity when the class is recompiled.
     */
    private static final long serialVersionUID = 6276275221080975633L;
    private Long attFileBaseId;
    private String attFileNum;
    private Long attFileBaseBoId;
    private Date startDate;
    private Date endDate;
    /**
     * A Boolean rather than a boolean, so the setter can store null, and callers reading it should
     * not unbox without a null check.
     */
    private Boolean legal;
    /**
     * Exposed as getNotAccount and setNotAccount, so bean-style property mapping sees a property
     * named notAccount, not isNotAccount.
     */
    private Boolean isNotAccount;

    private String message;

    private Date attFileStartDate;
    private Date attFileEndDate;
    private Date calculateTo;
    private Date lockTo;
    private Date reCalDate;
    private Date storageTo;
    // 关联雇佣关系Id
    private Long employeeId;

    // start 计算结果相关
    private Map<Long, QuotaCycInfo> typeCircleMap;

    /**
     * Defaults legal to TRUE and isNotAccount to FALSE; every other field starts null, including
     * typeCircleMap.
     */
    public AttFileInfo(){
        legal = Boolean.TRUE;
        isNotAccount = Boolean.FALSE;
    }

    public Long getAttFileBaseId() {
        return attFileBaseId;
    }

    public void setAttFileBaseId(Long attFileBaseId) {
        this.attFileBaseId = attFileBaseId;
    }

    public String getAttFileNum() {
        return attFileNum;
    }

    public void setAttFileNum(String attFileNum) {
        this.attFileNum = attFileNum;
    }

    public Long getAttFileBaseBoId() {
        return attFileBaseBoId;
    }

    public void setAttFileBaseBoId(Long attFileBaseBoId) {
        this.attFileBaseBoId = attFileBaseBoId;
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

    public Boolean getLegal() {
        return legal;
    }

    public void setLegal(Boolean legal) {
        this.legal = legal;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Date getAttFileStartDate() {
        return attFileStartDate;
    }

    public void setAttFileStartDate(Date attFileStartDate) {
        this.attFileStartDate = attFileStartDate;
    }

    public Date getAttFileEndDate() {
        return attFileEndDate;
    }

    public void setAttFileEndDate(Date attFileEndDate) {
        this.attFileEndDate = attFileEndDate;
    }

    public Date getCalculateTo() {
        return calculateTo;
    }

    public void setCalculateTo(Date calculateTo) {
        this.calculateTo = calculateTo;
    }

    public Date getLockTo() {
        return lockTo;
    }

    public void setLockTo(Date lockTo) {
        this.lockTo = lockTo;
    }

    public Date getReCalDate() {
        return reCalDate;
    }

    public void setReCalDate(Date reCalDate) {
        this.reCalDate = reCalDate;
    }

    /**
     * Returns the stored map itself, so changes made through the returned reference are visible to
     * every holder of this row.
     */
    public Map<Long, QuotaCycInfo> getTypeCircleMap() {
        return typeCircleMap;
    }

    public void setTypeCircleMap(Map<Long, QuotaCycInfo> typeCircleMap) {
        this.typeCircleMap = typeCircleMap;
    }

    public Long getEmployeeId() {
        return employeeId;
    }

    public void setEmployeeId(Long employeeId) {
        this.employeeId = employeeId;
    }

    public Date getStorageTo() {
        return storageTo;
    }

    public void setStorageTo(Date storageTo) {
        this.storageTo = storageTo;
    }

    public Boolean getNotAccount() {
        return isNotAccount;
    }

    public void setNotAccount(Boolean notAccount) {
        isNotAccount = notAccount;
    }
}
