/*
 * Maps grant-rule codes "A" and "B" to accumulating and non-accumulating quota, with of() falling
 * back to ACCUMULATE.
 */
package kd.wtc.wtes.business.quota.model;

/**
 * 额度发放规则枚举
 */
public enum GrantRuleEnum {
    /**
     * 额度累计
     */
    ACCUMULATE("A"),
    /**
     * 额度不累计
     */
    NOT_ACCUMULATE("B");

    private final String code;

    GrantRuleEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return this.code;
    }

    /**
     * Null and unknown codes both give ACCUMULATE, so of never returns null. For example, "C"
     * gives ACCUMULATE.
     */
    public static GrantRuleEnum of(String code) {
        if (code == null) {
            return ACCUMULATE;
        }
        for (GrantRuleEnum value : values()) {
            if (value.code.equals(code)) {
                return value;
            }
        }
        return ACCUMULATE; // 默认累计
    }
}
