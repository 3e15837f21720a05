/*
 * How an exception config row deals with a duration: DEAL_TYPE_A without ladder, DEAL_TYPE_B as
 * a ladder of ranges.
 */
package kd.wtc.wtes.business.model.rlexenum;

public enum ExDealTypeEnum {

    DEAL_TYPE_A("A"),
    DEAL_TYPE_B("B");

    private final String code;

    ExDealTypeEnum(String code) {
        this.code = code;
    }

    public static ExDealTypeEnum getByCode(String code) {
        for (ExDealTypeEnum type : values()) {
            if (type.code.equals(code)) {
                return type;
            }
        }
        return null;
    }
}
