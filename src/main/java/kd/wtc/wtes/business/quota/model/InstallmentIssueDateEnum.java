/*
 * Maps installment issue-date codes "A" to "D" onto the start or end of a month or quarter,
 * defaulting to month start.
 */
package kd.wtc.wtes.business.quota.model;

/**
 * 分期发放日期类型枚举
 */
public enum InstallmentIssueDateEnum {
    INSTALLMENTISSUE_DATE_PERIOD_MONTH_START("A"), INSTALLMENTISSUE_DATE_PERIOD_QUARTER_START("B"), INSTALLMENTISSUE_DATE_PERIOD_MONTH_END("C"),
    INSTALLMENTISSUE_DATE_PERIOD_QUARTER_END("D");

    private String code;

    InstallmentIssueDateEnum(String code) {
        this.code = code;
    }

    /**
     * Unmatched codes give INSTALLMENTISSUE_DATE_PERIOD_MONTH_START. A null code doesn't throw,
     * because the comparison calls equals on the constant's own code.
     */
    public static InstallmentIssueDateEnum of(String code) {
        InstallmentIssueDateEnum[] values = values();
        for (InstallmentIssueDateEnum value : values) {
            if (value.code.equals(code)) {
                return value;
            }
        }
        return INSTALLMENTISSUE_DATE_PERIOD_MONTH_START;
    }
}
