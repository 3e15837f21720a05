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

    public void setCycSetId(Long cycSetId) { this.cycSetId = cycSetId; }
    public void setCurCycStartDate(Date curCycStartDate) { this.curCycStartDate = curCycStartDate; }
    public void setCurCycEndDate(Date curCycEndDate) { this.curCycEndDate = curCycEndDate; }
    public void setQeCurCycleIndex(Integer qeCurCycleIndex) { this.qeCurCycleIndex = qeCurCycleIndex; }
    public void setQePreCycleIndex(Integer qePreCycleIndex) { this.qePreCycleIndex = qePreCycleIndex; }
}
