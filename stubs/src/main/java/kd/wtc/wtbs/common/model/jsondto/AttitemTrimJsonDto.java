/* Stand-in for the wtbs base module: JSON image of a manual adjustment applied to an attendance item. */
package kd.wtc.wtbs.common.model.jsondto;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

public class AttitemTrimJsonDto implements Serializable {

    private static final long serialVersionUID = 1L;

    private Date startDate;
    private Date endDate;
    private String trimType;
    private Long revisionHisId;
    private BigDecimal value;
    private String attitemName;
    private String revisionAdd;

    public AttitemTrimJsonDto() {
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

    public String getTrimType() {
        return trimType;
    }

    public void setTrimType(String trimType) {
        this.trimType = trimType;
    }

    public Long getRevisionHisId() {
        return revisionHisId;
    }

    public void setRevisionHisId(Long revisionHisId) {
        this.revisionHisId = revisionHisId;
    }

    public BigDecimal getValue() {
        return value;
    }

    public void setValue(BigDecimal value) {
        this.value = value;
    }

    public String getAttitemName() {
        return attitemName;
    }

    public void setAttitemName(String attitemName) {
        this.attitemName = attitemName;
    }

    public String getRevisionAdd() {
        return revisionAdd;
    }

    public void setRevisionAdd(String revisionAdd) {
        this.revisionAdd = revisionAdd;
    }

}
