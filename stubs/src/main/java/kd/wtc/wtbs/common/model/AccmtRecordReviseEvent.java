/* Stand-in for the wtbs base module: an event after which accumulated records must be revised (e.g. a person resigned). */
package kd.wtc.wtbs.common.model;

import java.io.Serializable;
import java.time.LocalDate;

public class AccmtRecordReviseEvent implements Serializable {

    private static final long serialVersionUID = 1L;

    private Type type;
    private Long beforeAttFileBoId;
    private LocalDate happenDate;

    public AccmtRecordReviseEvent() {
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

    public LocalDate getHappenDate() {
        return happenDate;
    }

    public void setHappenDate(LocalDate happenDate) {
        this.happenDate = happenDate;
    }

    public enum Type {
        PERSON_RESIGN
    }
}
