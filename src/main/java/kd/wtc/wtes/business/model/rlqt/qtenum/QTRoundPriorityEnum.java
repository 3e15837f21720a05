/*
 * Whether rounding comes before or after conversion.
 */
package kd.wtc.wtes.business.model.rlqt.qtenum;

import java.util.Objects;

public enum QTRoundPriorityEnum {

    // 先取整
    ROUND_BEFORE("A"),
    // 后取整
    ROUND_AFTER("B");

    public final String type;

    QTRoundPriorityEnum(String type) {
        this.type = type;
    }

    /**
     * The constant stored under the given code; an unknown code or null gives null.
     */
    public static QTRoundPriorityEnum getByType(String type) {
        for (QTRoundPriorityEnum value : values()) {
            if (Objects.equals(type, value.type)) {
                return value;
            }
        }
        return null;
    }
}
