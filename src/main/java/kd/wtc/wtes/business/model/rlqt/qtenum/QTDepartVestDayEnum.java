/*
 * Vest day of a departure carry-down: the end of employment or the end of the cycle.
 */
package kd.wtc.wtes.business.model.rlqt.qtenum;

import java.util.Objects;

public enum QTDepartVestDayEnum {

    // 离职日
    QT_END_EMPLOYMENT("A"),
    // 周期结束日
    QT_END_PERIOD("B");

    public final String type;

    QTDepartVestDayEnum(String type) {
        this.type = type;
    }

    /**
     * The constant stored under the given code; an unknown code or null gives null.
     */
    public static QTDepartVestDayEnum getByType(String type) {
        for (QTDepartVestDayEnum value : values()) {
            if (Objects.equals(type, value.type)) {
                return value;
            }
        }
        return null;
    }
}
