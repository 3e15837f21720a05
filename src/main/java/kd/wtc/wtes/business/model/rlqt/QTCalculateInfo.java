/*
 * Holds the date from which quota calculation starts for one employee and attendance file.
 * QTCalculateInfoCabinet keys these records by the attendance file bo id.
 */
package kd.wtc.wtes.business.model.rlqt;

import java.io.Serializable;
import java.util.Date;

public class QTCalculateInfo implements Serializable {

    private static final long serialVersionUID = 905415416373981809L;

    /*
     * 额度开始计算时间
     */
    private Date qtFirstEffectDate;


    /**
     * Boxed, so it can be null when not set.
     */
    private Long employeeId;

    /**
     * Attendance file bo id. The cabinet's map is keyed by this value.
     */
    private Long attFileBoid;

    public Date getQtFirstEffectDate() {
        return qtFirstEffectDate;
    }

    public void setQtFirstEffectDate(Date qtFirstEffectDate) {
        this.qtFirstEffectDate = qtFirstEffectDate;
    }

    public Long getEmployeeId() {
        return employeeId;
    }

    public void setEmployeeId(Long employeeId) {
        this.employeeId = employeeId;
    }

    public Long getAttFileBoid() {
        return attFileBoid;
    }

    public void setAttFileBoid(Long attFileBoid) {
        this.attFileBoid = attFileBoid;
    }
}
