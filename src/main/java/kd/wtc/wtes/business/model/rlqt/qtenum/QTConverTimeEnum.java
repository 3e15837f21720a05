/*
 * Which date a quota conversion is taken at: the generation date or the change date.
 */
package kd.wtc.wtes.business.model.rlqt.qtenum;

import java.util.Objects;

public enum QTConverTimeEnum {

    // 按生成日折算
    CONVERT_GENDATE("A"),
    // 按变动日折算
    CONVERT_CHANGEDATE("B");

    public final String type;

    QTConverTimeEnum(String type) {
        this.type = type;
    }

    /**
     * The constant stored under the given code; an unknown code or null gives null.
     */
    public static QTConverTimeEnum getByType(String type) {
        for (QTConverTimeEnum value : values()) {
            if (Objects.equals(type, value.type)) {
                return value;
            }
        }
        return null;
    }
}
