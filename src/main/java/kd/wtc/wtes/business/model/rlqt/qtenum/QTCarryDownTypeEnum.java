/*
 * Maps each carry-down mode to a one-letter stored code and back again.
 */
package kd.wtc.wtes.business.model.rlqt.qtenum;

import java.util.Objects;

//假期余额结转方式
public enum QTCarryDownTypeEnum {
    QT_INVALID("A"),                                            // 不结转剩余额度
    QT_PERCNET_TO_NEXT("B"),                                    // 按比例结转至下一周期
    QT_TO_BUSINESS("C"),
    QT_FIX_TO_NEXT("D");                                        // 固定上限

    public final String type;

    QTCarryDownTypeEnum(String type) {
        this.type = type;
    }

    /**
     * Scans the four values in order. An unknown code, or null, yields null rather than an
     * exception, so callers receive null.
     */
    public static QTCarryDownTypeEnum getByType(String type) {
        for (QTCarryDownTypeEnum value : QTCarryDownTypeEnum.values()) {
            if (Objects.equals(type, value.type)) {
                return value;
            }
        }
        return null;
    }


}
