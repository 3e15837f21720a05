/*
 * Maps installment codes "A", "B" and "C" to one-time, monthly and quarterly issue, defaulting to
 * one-time.
 */
package kd.wtc.wtes.business.quota.model;

/**
 * 分期发放枚举类
 */
public enum InstallmentIssueEnum {
    INSTALLMENTISSUE_ONE_TIME("A"), INSTALLMENTISSUE_MONTH("B"), INSTALLMENTISSUE_QUARTER("C");

    private String code;

    InstallmentIssueEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /**
     * Changes the code on the shared constant, which changes what of() matches for every caller.
     */
    public void setCode(String code) {
        this.code = code;
    }

    /**
     * Unmatched or null codes give INSTALLMENTISSUE_ONE_TIME, so the result is never null.
     */
    public static InstallmentIssueEnum of(String code) {
        InstallmentIssueEnum[] values = values();
        for (InstallmentIssueEnum value : values) {
            if (value.code.equals(code)) {
                return value;
            }
        }
        return INSTALLMENTISSUE_ONE_TIME;
    }
}
