/*
 * How quota is carried over when an attendance file changes organisation, by stored code
 * (only partial carry is named here).
 */
package kd.wtc.wtes.business.model.rlqt.qtenum;

public enum QTCrossCarryModeEnum {

    // 部分结转
    QT_CROSS_PART("B");

    public final String type;

    QTCrossCarryModeEnum(String type) {
        this.type = type;
    }
}
