/*
 * How quota left in a cycle leaves it: carried down to the next cycle, settled across
 * attendance files (organisation change) or settled on departure.
 */
package kd.wtc.wtes.business.quota.model;

public enum CarryMethodEnum {

    // 结转
    CARRY_DOWN("A"),
    // 跨档案结转
    CROSS_BO("B"),
    // 离职结转
    DEPART("C");

    public final String type;

    CarryMethodEnum(String type) {
        this.type = type;
    }

    public String getCode() {
        return type;
    }
}
