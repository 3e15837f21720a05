/* Stand-in for the wtp module (kd.wtc.wtp): the formula scenes (daily records, period totals, quota lines); data provider keys are prefixed with the scene code. */
package kd.wtc.wtp.business.formula.adapt.provider;

public enum SceneEnum {
    ATTRECORD("ATTRECORD"),
    ATTTOTAL("ATTTOTAL"),
    QT_LINE("QT_LINE");

    private final String code;

    SceneEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
