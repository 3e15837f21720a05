/*
 * How much may be overdrawn: a fixed value or a percentage.
 */
package kd.wtc.wtes.business.model.rlqt.qtenum;

import java.util.Objects;

public enum QTOverDrawTypeEnum {

    // 固定值
    OVER_FIX("A"),
    // 按比例
    OVER_PERCENT("B");

    public final String type;

    QTOverDrawTypeEnum(String type) {
        this.type = type;
    }

    /**
     * The constant stored under the given code; an unknown code or null gives null.
     */
    public static QTOverDrawTypeEnum getByType(String type) {
        for (QTOverDrawTypeEnum value : values()) {
            if (Objects.equals(type, value.type)) {
                return value;
            }
        }
        return null;
    }
}
