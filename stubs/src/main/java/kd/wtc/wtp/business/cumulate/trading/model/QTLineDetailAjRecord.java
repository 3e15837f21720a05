/* Stand-in for the wtp module (kd.wtc.wtp): snapshot of a line detail's own value and use dates taken before a manual adjustment. */
package kd.wtc.wtp.business.cumulate.trading.model;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

public class QTLineDetailAjRecord {
    private Long id = 0L;
    private long lineDetailId;
    private BigDecimal ownValue;
    private Date useStartDate;
    private Date useEndDate;
    private List<Long> detailMdfyIds;
    private BigDecimal mdfyValue;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getLineDetailId() {
        return lineDetailId;
    }

    public void setLineDetailId(long lineDetailId) {
        this.lineDetailId = lineDetailId;
    }

    public BigDecimal getOwnValue() {
        return ownValue;
    }

    public void setOwnValue(BigDecimal ownValue) {
        this.ownValue = ownValue;
    }

    public Date getUseStartDate() {
        return useStartDate;
    }

    public void setUseStartDate(Date useStartDate) {
        this.useStartDate = useStartDate;
    }

    public Date getUseEndDate() {
        return useEndDate;
    }

    public void setUseEndDate(Date useEndDate) {
        this.useEndDate = useEndDate;
    }

    public List<Long> getDetailMdfyIds() {
        return detailMdfyIds;
    }

    public void setDetailMdfyIds(List<Long> detailMdfyIds) {
        this.detailMdfyIds = detailMdfyIds;
    }

    public BigDecimal getMdfyValue() {
        return mdfyValue;
    }

    public void setMdfyValue(BigDecimal mdfyValue) {
        this.mdfyValue = mdfyValue;
    }
}
