/* Stand-in for the wtbs base module: a person's attendance period on one attendance file (row of wtp_perattperiod). */
package kd.wtc.wtbs.common.model.period;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class PerAttPeriod implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private Long primaryId;
    private Long attPeriodId;
    private Long employeeId;
    private Long fileBoId;
    private Long fileId;
    private Date perAttBeginDate;
    private Date perAttEndDate;
    private Date attPeriodStartDate;
    private Date attPeriodEndDate;
    private Long periodId;
    private String periodName;
    private String perAttPeriodName;
    private String ascriptionYearMonth;
    private Long mhsa;
    private String number;
    private boolean lastStorage;
    private boolean firstNotStorage;
    private Map<String, Object> extAttribute = new HashMap<>();

    public PerAttPeriod() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Long getPrimaryId() {
        return primaryId;
    }

    public void setPrimaryId(Long primaryId) {
        this.primaryId = primaryId;
    }

    public Long getAttPeriodId() {
        return attPeriodId;
    }

    public void setAttPeriodId(Long attPeriodId) {
        this.attPeriodId = attPeriodId;
    }

    public Long getEmployeeId() {
        return employeeId;
    }

    public void setEmployeeId(Long employeeId) {
        this.employeeId = employeeId;
    }

    public Long getFileBoId() {
        return fileBoId;
    }

    public void setFileBoId(Long fileBoId) {
        this.fileBoId = fileBoId;
    }

    public Long getFileId() {
        return fileId;
    }

    public void setFileId(Long fileId) {
        this.fileId = fileId;
    }

    public Date getPerAttBeginDate() {
        return perAttBeginDate;
    }

    public void setPerAttBeginDate(Date perAttBeginDate) {
        this.perAttBeginDate = perAttBeginDate;
    }

    public Date getPerAttEndDate() {
        return perAttEndDate;
    }

    public void setPerAttEndDate(Date perAttEndDate) {
        this.perAttEndDate = perAttEndDate;
    }

    public Date getAttPeriodStartDate() {
        return attPeriodStartDate;
    }

    public void setAttPeriodStartDate(Date attPeriodStartDate) {
        this.attPeriodStartDate = attPeriodStartDate;
    }

    public Date getAttPeriodEndDate() {
        return attPeriodEndDate;
    }

    public void setAttPeriodEndDate(Date attPeriodEndDate) {
        this.attPeriodEndDate = attPeriodEndDate;
    }

    public Long getPeriodId() {
        return periodId;
    }

    public void setPeriodId(Long periodId) {
        this.periodId = periodId;
    }

    public String getPeriodName() {
        return periodName;
    }

    public void setPeriodName(String periodName) {
        this.periodName = periodName;
    }

    public String getPerAttPeriodName() {
        return perAttPeriodName;
    }

    public void setPerAttPeriodName(String perAttPeriodName) {
        this.perAttPeriodName = perAttPeriodName;
    }

    public String getAscriptionYearMonth() {
        return ascriptionYearMonth;
    }

    public void setAscriptionYearMonth(String ascriptionYearMonth) {
        this.ascriptionYearMonth = ascriptionYearMonth;
    }

    public Long getMhsa() {
        return mhsa;
    }

    public void setMhsa(Long mhsa) {
        this.mhsa = mhsa;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public boolean isLastStorage() {
        return lastStorage;
    }

    public void setLastStorage(boolean lastStorage) {
        this.lastStorage = lastStorage;
    }

    public boolean isFirstNotStorage() {
        return firstNotStorage;
    }

    public void setFirstNotStorage(boolean firstNotStorage) {
        this.firstNotStorage = firstNotStorage;
    }

    public Map<String, Object> getExtAttribute() {
        return extAttribute;
    }

    public void setExtAttribute(Map<String, Object> extAttribute) {
        this.extAttribute = extAttribute;
    }

}
