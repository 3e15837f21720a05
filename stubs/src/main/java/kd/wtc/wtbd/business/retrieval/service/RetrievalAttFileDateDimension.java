/* Stand-in for the wtbd module: a retrieval dimension of one attendance file on one date, with its quota cycle. */
package kd.wtc.wtbd.business.retrieval.service;

import java.util.Date;

public class RetrievalAttFileDateDimension extends RetrievalDimension {
    private static final long serialVersionUID = 1L;
    private Long cycSetId;
    private Date curCycStartDate;
    private Date curCycEndDate;
    private Integer qeCurCycleIndex;
    private Integer qePreCycleIndex;

    public Long getCycSetId() { return cycSetId; }
    public void setCycSetId(Long cycSetId) { this.cycSetId = cycSetId; }
    public Date getCurCycStartDate() { return curCycStartDate; }
    public void setCurCycStartDate(Date curCycStartDate) { this.curCycStartDate = curCycStartDate; }
    public Date getCurCycEndDate() { return curCycEndDate; }
    public void setCurCycEndDate(Date curCycEndDate) { this.curCycEndDate = curCycEndDate; }
    public Integer getQeCurCycleIndex() { return qeCurCycleIndex; }
    public void setQeCurCycleIndex(Integer qeCurCycleIndex) { this.qeCurCycleIndex = qeCurCycleIndex; }
    public Integer getQePreCycleIndex() { return qePreCycleIndex; }
    public void setQePreCycleIndex(Integer qePreCycleIndex) { this.qePreCycleIndex = qePreCycleIndex; }
}
