/*
 * When generated quota is settled: on the period date or on the generation date.
 */
package kd.wtc.wtes.business.model.rlqt.qtenum;

import java.util.Objects;

public enum QTSettlementEnum {

    // 按期间日期
    PERIOD_DATE("A"),
    // 按生成日期
    GEN_DATE("B");

    public final String type;

    QTSettlementEnum(String type) {
        this.type = type;
    }

    /**
     * The constant stored under the given code; an unknown code or null gives null.
     */
    public static QTSettlementEnum getByType(String type) {
        for (QTSettlementEnum value : values()) {
            if (Objects.equals(type, value.type)) {
                return value;
            }
        }
        return null;
    }
}
