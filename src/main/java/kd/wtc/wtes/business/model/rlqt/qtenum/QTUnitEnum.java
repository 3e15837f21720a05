/*
 * Unit of a quota type.
 */
package kd.wtc.wtes.business.model.rlqt.qtenum;

import java.util.Objects;

public enum QTUnitEnum {

    // 天
    DAY("A"),
    // 小时
    HOUR("B");

    public final String type;

    QTUnitEnum(String type) {
        this.type = type;
    }

    /**
     * The constant stored under the given code; an unknown code or null gives null.
     */
    public static QTUnitEnum getByType(String type) {
        for (QTUnitEnum value : values()) {
            if (Objects.equals(type, value.type)) {
                return value;
            }
        }
        return null;
    }
}
