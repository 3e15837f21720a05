/*
 * What happens to quota that remains after a carry-down: it lapses, is paid out or is kept.
 */
package kd.wtc.wtes.business.model.rlqt.qtenum;

import java.util.Objects;

public enum RemainProcesEnum {

    // 作废
    QT_INVALID("A"),
    // 转薪资
    QT_TO_PAY("B"),
    // 不处理
    QT_NO_PROCESSED("C");

    public final String type;

    RemainProcesEnum(String type) {
        this.type = type;
    }

    /**
     * The constant stored under the given code; an unknown code or null gives null.
     */
    public static RemainProcesEnum getByType(String type) {
        for (RemainProcesEnum value : values()) {
            if (Objects.equals(type, value.type)) {
                return value;
            }
        }
        return null;
    }
}
