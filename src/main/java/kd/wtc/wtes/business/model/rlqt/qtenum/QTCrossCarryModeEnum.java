/*
 * How quota is carried over when an attendance file changes organisation: all or part of it.
 */
package kd.wtc.wtes.business.model.rlqt.qtenum;

import java.util.Objects;

public enum QTCrossCarryModeEnum {

    // 全部结转
    QT_CROSS_ALL("A"),
    // 部分结转
    QT_CROSS_PART("B");

    public final String type;

    QTCrossCarryModeEnum(String type) {
        this.type = type;
    }

    /**
     * The constant stored under the given code; an unknown code or null gives null.
     */
    public static QTCrossCarryModeEnum getByType(String type) {
        for (QTCrossCarryModeEnum value : values()) {
            if (Objects.equals(type, value.type)) {
                return value;
            }
        }
        return null;
    }
}
