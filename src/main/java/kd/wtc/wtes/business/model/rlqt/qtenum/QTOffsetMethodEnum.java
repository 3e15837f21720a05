/*
 * Which period an overdraft is offset against, by stored code (only the current
 * period is named here).
 */
package kd.wtc.wtes.business.model.rlqt.qtenum;

public enum QTOffsetMethodEnum {

    // 抵扣本期
    TO_CUR_PERIOD("A");

    public final String type;

    QTOffsetMethodEnum(String type) {
        this.type = type;
    }

    public String getMethod() {
        return type;
    }
}
