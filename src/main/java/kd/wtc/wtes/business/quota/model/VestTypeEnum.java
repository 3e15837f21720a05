/*
 * Kind of cut-off a quota line is vested by: a business (settlement) area, a departure or a
 * cross-file settlement.
 */
package kd.wtc.wtes.business.quota.model;

public enum VestTypeEnum {

    // 业务区间
    BUSINESS_AREA("A"),
    // 离职
    DEPART("B"),
    // 结算
    SETTLEMENT("C");

    public final String type;

    VestTypeEnum(String type) {
        this.type = type;
    }

    public String getCode() {
        return type;
    }
}
