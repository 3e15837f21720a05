/*
 * How a quota type generates quota: a fixed value per cycle or dynamically from attendance.
 */
package kd.wtc.wtes.business.model.rlqt.qtenum;

import java.util.Objects;

public enum QTGenTypeEnum {

    // 固定生成
    GEN_FIX("A"),
    // 动态生成
    GEN_DYNAMIC("B");

    public final String type;

    QTGenTypeEnum(String type) {
        this.type = type;
    }

    /**
     * The constant stored under the given code; an unknown code or null gives null.
     */
    public static QTGenTypeEnum getByType(String type) {
        for (QTGenTypeEnum value : values()) {
            if (Objects.equals(type, value.type)) {
                return value;
            }
        }
        return null;
    }
}
