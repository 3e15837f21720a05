/*
 * Which period a qualification inspects: the current cycle or the previous one.
 */
package kd.wtc.wtes.business.quota.model;

import java.util.Objects;

public enum QuotaInspectrangEnum {

    // 本期
    CURRENT_PERIOD("A"),
    // 上期
    LAST_PERIOD("B"),
    // 未配置
    NONE("");

    public final String type;

    QuotaInspectrangEnum(String type) {
        this.type = type;
    }

    /**
     * The constant stored under the given code; an unknown code or null gives NONE, so a switch
     * over the result takes its default branch.
     */
    public static QuotaInspectrangEnum of(String type) {
        for (QuotaInspectrangEnum value : values()) {
            if (Objects.equals(type, value.type)) {
                return value;
            }
        }
        return NONE;
    }
}
