/*
 * How a generated quota is converted when the organisation or the condition changes within the
 * cycle: not at all, by days or by months.
 */
package kd.wtc.wtes.business.model.rlqt.qtenum;

import java.util.Objects;

public enum QTConvertEnum {

    // 不折算
    CONVERT_NONE("A"),
    // 按天折算
    CONVERT_DAY("B"),
    // 按月折算
    CONVERT_MONTH("C");

    public final String type;

    QTConvertEnum(String type) {
        this.type = type;
    }

    /**
     * The constant stored under the given code; an unknown code or null gives null.
     */
    public static QTConvertEnum getByType(String type) {
        for (QTConvertEnum value : values()) {
            if (Objects.equals(type, value.type)) {
                return value;
            }
        }
        return null;
    }
}
