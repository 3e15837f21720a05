/*
 * Direction of a manual quota detail modification.
 */
package kd.wtc.wtes.business.model.rlqt.qtenum;

import java.util.Objects;

public enum QTMdfyMethodEnum {

    // 增加
    MDFY_METHOD_ADD("A"),
    // 减少
    MDFY_METHOD_REDUCE("B");

    public final String type;

    QTMdfyMethodEnum(String type) {
        this.type = type;
    }

    /**
     * The constant stored under the given code; an unknown code or null gives null.
     */
    public static QTMdfyMethodEnum getByType(String type) {
        for (QTMdfyMethodEnum value : values()) {
            if (Objects.equals(type, value.type)) {
                return value;
            }
        }
        return null;
    }
}
