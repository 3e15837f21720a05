/*
 * Range a month-based entry conversion counts: the whole cycle or the months after joining.
 */
package kd.wtc.wtes.business.model.rlqt.qtenum;

import java.util.Objects;

public enum QTConvertTypeEnum {

    // 整个周期
    ALL_PERIOD("A"),
    // 入职后
    AFTER_JOIN("B");

    public final String type;

    QTConvertTypeEnum(String type) {
        this.type = type;
    }

    /**
     * The constant stored under the given code; an unknown code or null gives null.
     */
    public static QTConvertTypeEnum getByType(String type) {
        for (QTConvertTypeEnum value : values()) {
            if (Objects.equals(type, value.type)) {
                return value;
            }
        }
        return null;
    }
}
