/*
 * How a ladder row of an exception config sets its result once its range applies: DEAL_TYPE_A
 * writes the actual duration with the row's rounding, DEAL_TYPE_B the appointed value.
 */
package kd.wtc.wtes.business.model.rlexenum;

public enum ExDealMethodEnum {

    DEAL_TYPE_A("A"),
    DEAL_TYPE_B("B");

    private final String code;

    ExDealMethodEnum(String code) {
        this.code = code;
    }

    public static ExDealMethodEnum getByCode(String code) {
        for (ExDealMethodEnum method : values()) {
            if (method.code.equals(code)) {
                return method;
            }
        }
        return null;
    }
}
