/*
 * Which date a use or carry-down period starts or ends on, by stored code.
 */
package kd.wtc.wtes.business.model.rlqt.qtenum;

import java.util.Objects;

public enum QTDateConfigTypeEnum {

    // 周期开始日
    QT_DATE_START("A"),
    // 周期结束日
    QT_DATE_END("B"),
    // 生成日
    QT_DATE_GEN("C");

    public final String type;

    QTDateConfigTypeEnum(String type) {
        this.type = type;
    }

    /**
     * The constant stored under the given code; an unknown code or null gives null.
     */
    public static QTDateConfigTypeEnum getByType(String type) {
        for (QTDateConfigTypeEnum value : values()) {
            if (Objects.equals(type, value.type)) {
                return value;
            }
        }
        return null;
    }
}
