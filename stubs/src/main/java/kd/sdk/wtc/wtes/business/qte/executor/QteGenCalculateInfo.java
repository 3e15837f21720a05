/* Stand-in for the extension SDK (kd.sdk.wtc): the cycle, period, quota type and org of the current quota line. */
package kd.sdk.wtc.wtes.business.qte.executor;

import java.util.Date;

public class QteGenCalculateInfo {
    private Date cycleStartDate;
    private Date cycleEndDate;
    private Integer periodNum;
    private Long pCycleId;
    private Long qtTypeId;
    private Long orgId;
    private String extraDimensionKey;

    public Date getCycleStartDate() {
        return cycleStartDate;
    }

    public void setCycleStartDate(Date cycleStartDate) {
        this.cycleStartDate = cycleStartDate;
    }

    public Date getCycleEndDate() {
        return cycleEndDate;
    }

    public void setCycleEndDate(Date cycleEndDate) {
        this.cycleEndDate = cycleEndDate;
    }

    public Integer getPeriodNum() {
        return periodNum;
    }

    public void setPeriodNum(Integer periodNum) {
        this.periodNum = periodNum;
    }

    public Long getpCycleId() {
        return pCycleId;
    }

    public void setpCycleId(Long pCycleId) {
        this.pCycleId = pCycleId;
    }

    public Long getQtTypeId() {
        return qtTypeId;
    }

    public void setQtTypeId(Long qtTypeId) {
        this.qtTypeId = qtTypeId;
    }

    public Long getOrgId() {
        return orgId;
    }

    public void setOrgId(Long orgId) {
        this.orgId = orgId;
    }

    public String getExtraDimensionKey() {
        return extraDimensionKey;
    }

    public void setExtraDimensionKey(String extraDimensionKey) {
        this.extraDimensionKey = extraDimensionKey;
    }
}
