/*
 * Conversion method of an entry (on-duty) or turnover (off-duty) conversion, by stored code.
 */
package kd.wtc.wtes.business.model.rlqt.qtenum;

import java.util.Objects;

public enum QTConvertMethodEnum {

    // 不折算
    CONVERT_ALL("A"),
    // 按天数折算
    CONVERT_LAST_WORK_DAY("B"),
    // 按月折算
    CONVERT_LEAVE_DAY("C"),
    // 按比例区间折算
    CONVERT_OTHER_DAY("D");

    public final String type;

    QTConvertMethodEnum(String type) {
        this.type = type;
    }

    /**
     * The constant stored under the given code; an unknown code or null gives null.
     */
    public static QTConvertMethodEnum getByType(String type) {
        for (QTConvertMethodEnum value : values()) {
            if (Objects.equals(type, value.type)) {
                return value;
            }
        }
        return null;
    }
}
