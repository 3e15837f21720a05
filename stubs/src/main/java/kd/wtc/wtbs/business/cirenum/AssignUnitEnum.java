/* Stand-in for the wtbs base module: how the assignment day (yyyy-MM-dd) is taken from the reference day — the day itself (A), its month's first day (B) or its year's first day (C). */
package kd.wtc.wtbs.business.cirenum;

import java.util.Calendar;
import java.text.SimpleDateFormat;

import kd.wtc.wtbs.business.model.CircleConfigVo;

public enum AssignUnitEnum {
    ASSIGN_UNIT_DAY("A"), ASSIGN_UNIT_MONTH("B"), ASSIGN_UNIT_YEAR("C");

    private final String nameCode;

    AssignUnitEnum(String nameCode) {
        this.nameCode = nameCode;
    }

    public String getNameCode() {
        return nameCode;
    }

    public static AssignUnitEnum getByNameCode(String nameCode) {
        for (AssignUnitEnum unit : values()) {
            if (unit.nameCode.equals(nameCode)) {
                return unit;
            }
        }
        return null;
    }

    public static String getAssignDate(Calendar reference, CircleConfigVo config) {
        Calendar c = (Calendar) reference.clone();
        AssignUnitEnum unit = config == null ? null : config.getAssignUnit();
        if (unit == ASSIGN_UNIT_MONTH) {
            c.set(Calendar.DAY_OF_MONTH, 1);
        } else if (unit == ASSIGN_UNIT_YEAR) {
            c.set(Calendar.DAY_OF_YEAR, 1);
        }
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
    }
}
