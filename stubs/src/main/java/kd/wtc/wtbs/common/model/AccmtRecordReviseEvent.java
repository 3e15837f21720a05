/* Stand-in for the wtbs base module: an event after which accumulated records must be revised (e.g. a person resigned). */
package kd.wtc.wtbs.common.model;

import java.io.Serializable;
import java.time.LocalDate;
import java.util.Date;

public class AccmtRecordReviseEvent implements Serializable {

    private static final long serialVersionUID = 1L;

    private Type type;
    private Long beforeAttFileBoId;
    private Long afterAttFileBoId;
    private LocalDate happenDate;

    public AccmtRecordReviseEvent() {
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public Long getBeforeAttFileBoId() {
        return beforeAttFileBoId;
    }

    public void setBeforeAttFileBoId(Long beforeAttFileBoId) {
        this.beforeAttFileBoId = beforeAttFileBoId;
    }

    public Long getAfterAttFileBoId() {
        return afterAttFileBoId;
    }

    public void setAfterAttFileBoId(Long afterAttFileBoId) {
        this.afterAttFileBoId = afterAttFileBoId;
    }

    public LocalDate getHappenDate() {
        return happenDate;
    }

    public void setHappenDate(LocalDate happenDate) {
        this.happenDate = happenDate;
    }

    public enum Type {
        PERSON_RESIGN,
        PERSON_TRANSFER,
        DATA_CHANGE
    }
}
