/*
 * What a qualification checks: attendance item values or configured conditions.
 */
package kd.wtc.wtes.business.quota.model;

import java.util.Objects;

public enum QuotaQualityTypeEnums {

    // 考勤项目
    LIMIT_PROJECT("A"),
    // 条件
    LIMIT_CONDITION("B"),
    // 未配置
    NONE("");

    public final String type;

    QuotaQualityTypeEnums(String type) {
        this.type = type;
    }

    public String getCode() {
        return type;
    }

    /**
     * The constant stored under the given code; an unknown code or null gives NONE, so a switch
     * over the result takes its default branch.
     */
    public static QuotaQualityTypeEnums of(String type) {
        for (QuotaQualityTypeEnums value : values()) {
            if (Objects.equals(type, value.type)) {
                return value;
            }
        }
        return NONE;
    }
}
