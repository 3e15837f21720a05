/*
 * Day quota of a new attendance file starts from after an organisation change.
 */
package kd.wtc.wtes.business.quota.model;

import java.util.Objects;

public enum CrossStartDayEnum {

    // 变动日
    CROSS_DAY("A"),
    // 周期开始日
    CYCLE_START("B");

    public final String type;

    CrossStartDayEnum(String type) {
        this.type = type;
    }

    /**
     * The constant stored under the given code; an unknown code or null gives null.
     */
    public static CrossStartDayEnum of(String type) {
        for (CrossStartDayEnum value : values()) {
            if (Objects.equals(type, value.type)) {
                return value;
            }
        }
        return null;
    }
}
