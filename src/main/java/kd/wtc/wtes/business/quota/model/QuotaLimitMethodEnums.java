/*
 * How a qualification limits the generated value: to a fixed value or to a percentage.
 */
package kd.wtc.wtes.business.quota.model;

import java.util.Objects;

public enum QuotaLimitMethodEnums {

    // 固定值
    FIXED_VALE("A"),
    // 百分比
    PERCENTAGE("B"),
    // 不限定
    NONE("");

    public final String type;

    QuotaLimitMethodEnums(String type) {
        this.type = type;
    }

    /**
     * The constant stored under the given code; an unknown code or null gives NONE, so a switch
     * over the result takes its default branch.
     */
    public static QuotaLimitMethodEnums of(String type) {
        for (QuotaLimitMethodEnums value : values()) {
            if (Objects.equals(type, value.type)) {
                return value;
            }
        }
        return NONE;
    }
}
