/*
 * Which period an overdraft is offset against, by stored code.
 */
package kd.wtc.wtes.business.model.rlqt.qtenum;

import java.util.Objects;

public enum QTOffsetMethodEnum {

    // 抵扣本期
    TO_CUR_PERIOD("A"),
    // 抵扣下期
    TO_NEXT_PERIOD("B");

    public final String type;

    QTOffsetMethodEnum(String type) {
        this.type = type;
    }

    public String getMethod() {
        return type;
    }

    /**
     * The constant stored under the given code; an unknown code or null gives null.
     */
    public static QTOffsetMethodEnum getByType(String type) {
        for (QTOffsetMethodEnum value : values()) {
            if (Objects.equals(type, value.type)) {
                return value;
            }
        }
        return null;
    }
}
