/*
 * What happens to quota when the file moves to another management organisation: nothing, a
 * settlement on the change day, or a carry-down to the new file.
 */
package kd.wtc.wtes.business.model.rlqt.qtenum;

import java.util.Objects;

public enum QTCrossMangOrgEnum {

    // 不处理
    CROSS_NONE("A"),
    // 按变动日结算
    CROSS_DAY("B"),
    // 结转至新档案
    CROSS_CARYY_DOWN("C");

    public final String type;

    QTCrossMangOrgEnum(String type) {
        this.type = type;
    }

    /**
     * The constant stored under the given code; an unknown code or null gives null.
     */
    public static QTCrossMangOrgEnum getByType(String type) {
        for (QTCrossMangOrgEnum value : values()) {
            if (Objects.equals(type, value.type)) {
                return value;
            }
        }
        return null;
    }
}
