/*
 * Defines two expiry-handling modes, each tied to a one-letter code that getByType resolves back
 * to its constant.
 */
package kd.wtc.wtes.business.model.rlqt.qtenum;

import java.util.Objects;

//假期调休过期之后方式
public enum QTDpExpireModeEnum {
    DP_EXPIRE_NO_DO("A"),                                  // 不处理过期的剩余额度
    DP_EXPIRE_INVALID("B");                                // 额度过期后将不能使用

    public final String type;

    QTDpExpireModeEnum(String type) {
        this.type = type;
    }

    /**
     * Returns null when no code matches, including for a null argument, because Objects.equals
     * with null and a non-null code is false.
     */
    public static QTDpExpireModeEnum getByType(String type) {
        for (QTDpExpireModeEnum value : QTDpExpireModeEnum.values()) {
            if (Objects.equals(type, value.type)) {
                return value;
            }
        }
        return null;
    }
}
