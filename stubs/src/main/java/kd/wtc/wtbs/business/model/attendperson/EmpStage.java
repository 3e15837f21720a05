/* Stand-in for the wtbs base module: an employment stage of an employee (hrpi_empstage row). */
package kd.wtc.wtbs.business.model.attendperson;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;

public class EmpStage {
    private final long id;
    private final Date entrydate;
    private final Date enddate;

    public EmpStage(DynamicObject row) {
        this.id = row.getLong("id");
        this.entrydate = WTCDynamicObjectUtils.getDate(row, "entrydate");
        this.enddate = WTCDynamicObjectUtils.getDate(row, "enddate");
    }

    public long getId() { return id; }
    public Date getEntrydate() { return entrydate; }
    public Date getEnddate() { return enddate; }
}
