/* Stand-in for the wtbs base module: a birth record of an employee (hrpi_fertilityinfo row). */
package kd.wtc.wtbs.business.model.attendperson;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;

public class FertilityInfo {
    private final Long id;
    private final Date birthday;
    private final Integer childrenNumber;

    public FertilityInfo(DynamicObject row) {
        this.id = row.getLong("id");
        this.birthday = WTCDynamicObjectUtils.getDate(row, "birthday");
        this.childrenNumber = WTCDynamicObjectUtils.getInteger(row, "childrennumber");
    }

    public Long getId() { return id; }
    public Date getBirthday() { return birthday; }
    public Integer getChildrenNumber() { return childrenNumber; }
}
