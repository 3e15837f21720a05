/*
 * Vest day of a departure carry-down: by stored code (only the end of
 * employment is named here).
 */
package kd.wtc.wtes.business.model.rlqt.qtenum;

public enum QTDepartVestDayEnum {

    // 离职日
    QT_END_EMPLOYMENT("A");

    public final String type;

    QTDepartVestDayEnum(String type) {
        this.type = type;
    }
}
