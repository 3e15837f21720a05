/*
 * Direction of a manual quota detail modification.
 */
package kd.wtc.wtes.business.model.rlqt.qtenum;

public enum QTMdfyMethodEnum {

    // 增加
    MDFY_METHOD_ADD("A"),
    // 减少
    MDFY_METHOD_REDUCE("B");

    public final String type;

    QTMdfyMethodEnum(String type) {
        this.type = type;
    }
}
