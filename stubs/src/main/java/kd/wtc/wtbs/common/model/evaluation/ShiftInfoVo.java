/* Stand-in for the wtbs base module: one shift boundary (start or end of a session) and whether a punch is required there. */
package kd.wtc.wtbs.common.model.evaluation;

import java.io.Serializable;
import java.util.Date;

public class ShiftInfoVo implements Serializable {

    private static final long serialVersionUID = 1L;

    private Date absoluteShiftDate;
    private Boolean isCardPoint = Boolean.FALSE;
    private String outWorkType;

    public ShiftInfoVo() {
    }

    public Date getAbsoluteShiftDate() {
        return absoluteShiftDate;
    }

    public void setAbsoluteShiftDate(Date absoluteShiftDate) {
        this.absoluteShiftDate = absoluteShiftDate;
    }

    public Boolean getIsCardPoint() {
        return isCardPoint;
    }

    public void setIsCardPoint(Boolean isCardPoint) {
        this.isCardPoint = isCardPoint;
    }

    public void setOutWorkType(String outWorkType) {
        this.outWorkType = outWorkType;
    }

}
