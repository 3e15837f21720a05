/*
 * How much of the remaining quota a cross-organisation carry-down takes, by stored code.
 */
package kd.wtc.wtes.business.model.rlqt.qtenum;

public enum PartialCarryTypeEnum {

    // 固定值
    QT_PARTIAL_FIXED("A"),
    // 按比例
    QT_PARTIAL_PERCENT("B");

    public final String type;

    PartialCarryTypeEnum(String type) {
        this.type = type;
    }
}
