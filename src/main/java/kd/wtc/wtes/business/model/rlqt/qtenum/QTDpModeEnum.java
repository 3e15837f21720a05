/*
 * Defines two issuing modes keyed by one-letter codes.
 */
package kd.wtc.wtes.business.model.rlqt.qtenum;

import java.util.Objects;

//假期调休发放方式
public enum QTDpModeEnum {
    DP_TO_BUSINESS("A"),                            // 按业务发放
    DP_TO_RESERVE_QUOTA("B");                       // 按周期预发放假期
    public final String type;

    QTDpModeEnum(String type) {
        this.type = type;
    }

    /**
     * Scans both values. Any code other than "A" or "B" gives null.
     */
    public static QTDpModeEnum getByType(String type) {
        for (QTDpModeEnum value : QTDpModeEnum.values()) {
            if (Objects.equals(type, value.type)) {
                return value;
            }
        }
        return null;
    }
}
