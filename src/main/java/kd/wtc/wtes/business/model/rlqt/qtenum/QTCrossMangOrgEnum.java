/*
 * What happens to quota when the file moves to another management organisation: nothing, a
 * settlement on the change day, or a carry-down to the new file.
 */
package kd.wtc.wtes.business.model.rlqt.qtenum;

public enum QTCrossMangOrgEnum {

    // 不处理
    CROSS_NONE("A"),
    // 按变动日结算
    CROSS_DAY("B"),
    // 结转至新档案
    CROSS_CARYY_DOWN("C");

    public final String type;

    QTCrossMangOrgEnum(String type) {
        this.type = type;
    }
}
