/* Stand-in for the wtbs base module: operations on an exception confirmation record. */
package kd.wtc.wtbs.wtte.common.enums;

public enum ExConfirmOperateTypeEnum {
    /** 确认 */
    CONFIRM("1"),
    /** 申诉 */
    APPEAL("2"),
    /** 催办 */
    URGE("3");

    private final String code;

    ExConfirmOperateTypeEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /** The operation with the code, or null. */
    public static ExConfirmOperateTypeEnum getEnumByCode(String code) {
        for (ExConfirmOperateTypeEnum e : values()) {
            if (e.code.equals(code)) {
                return e;
            }
        }
        return null;
    }
}
