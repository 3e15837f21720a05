/*
 * How a bill covers a day without planned shift times (rest or non-plan day): the whole day, half
 * a day, or a duration the applicant entered.
 */
package kd.wtc.wtes.common.enums;

public enum BillNonPlanEnum {

    ALL_DAY("1"),

    HALF_DAY("2"),

    SELF_DURATION("3");

    private final String code;

    BillNonPlanEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /**
     * The value with the given code, or null for null or an unknown code.
     */
    public static BillNonPlanEnum from(String code) {
        for (BillNonPlanEnum value : values()) {
            if (value.code.equals(code)) {
                return value;
            }
        }
        return null;
    }
}
