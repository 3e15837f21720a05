/*
 * Unit a configured delay is counted in.
 */
package kd.wtc.wtes.business.model.rlqt.qtenum;

import java.util.Objects;

public enum QTFloatUnitEnum {

    // 自然日
    NATURAL_DAY("A"),
    // 自然月
    NATURAL_MONTH("B"),
    // 自然年
    NATURAL_YEAR("C");

    public final String type;

    QTFloatUnitEnum(String type) {
        this.type = type;
    }

    /**
     * The constant stored under the given code; an unknown code or null gives null.
     */
    public static QTFloatUnitEnum getByType(String type) {
        for (QTFloatUnitEnum value : values()) {
            if (Objects.equals(type, value.type)) {
                return value;
            }
        }
        return null;
    }
}
