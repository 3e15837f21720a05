/*
 * Vest day of carried-down quota: the cycle end or the next generation start day.
 */
package kd.wtc.wtes.business.model.rlqt.qtenum;

import java.util.Objects;

public enum QTVestDayEnum {

    // 周期结束日
    QT_PERIOD_END("A"),
    // 下次生成开始日
    QT_NEXT_GENG_STARTDAY("B");

    public final String type;

    QTVestDayEnum(String type) {
        this.type = type;
    }

    /**
     * The constant stored under the given code; an unknown code or null gives null.
     */
    public static QTVestDayEnum getByType(String type) {
        for (QTVestDayEnum value : values()) {
            if (Objects.equals(type, value.type)) {
                return value;
            }
        }
        return null;
    }
}
