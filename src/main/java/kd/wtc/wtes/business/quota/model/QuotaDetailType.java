/*
 * Source of a quota detail line (how the quota came into being), by its stored code, e.g.
 * DT-003 for an overdraft taken over from the previous period.
 */
package kd.wtc.wtes.business.quota.model;

import java.util.Objects;

public enum QuotaDetailType {

    // 本期生成
    CUR_PERIOD_GEN("DT-001"),
    // 上期结转
    PRE_PERIOD_CARRY_DOWN("DT-002"),
    // 上期透支
    PRE_OVERDRAFT("DT-003"),
    // 手工发放
    MANUAL_GIVE("DT-004"),
    // 跨档案结转
    BO_PERIOD_CARRY_DOWN("DT-005"),
    // 跨档案结算
    BO_SETTLEMENT("DT-006"),
    // 公式生成
    FORMULA("DT-007"),
    // 初始化生成
    INIT_PERIOD_GEN("DT-008"),
    // 初始化上期结转
    INIT_PRE_PERIOD_CARRY_DOWN("DT-009"),
    // 扩展结转
    EXT_PERIOD_CARRY_DOWN("DT-010");

    public final String code;

    QuotaDetailType(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /**
     * The constant stored under the given code; an unknown code or null gives null.
     */
    public static QuotaDetailType of(String code) {
        for (QuotaDetailType value : values()) {
            if (Objects.equals(code, value.code)) {
                return value;
            }
        }
        return null;
    }
}
