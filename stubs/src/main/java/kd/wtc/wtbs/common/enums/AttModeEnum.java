/* Stand-in for the wtbs base module: attendance mode of an attendance file. */
package kd.wtc.wtbs.common.enums;

public enum AttModeEnum {
    /** 打卡 */
    CARD("1"),
    /** 免打卡 */
    NO_CARD("2");

    private final String code;

    AttModeEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /** The mode with the code, or null. */
    public static AttModeEnum of(String code) {
        for (AttModeEnum mode : values()) {
            if (mode.code.equals(code)) {
                return mode;
            }
        }
        return null;
    }
}
