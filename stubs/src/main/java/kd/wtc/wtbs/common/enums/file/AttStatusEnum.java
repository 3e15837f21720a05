/* Stand-in for the wtbs base module: attendance status of an attendance tag (atttag.attendstatus). */
package kd.wtc.wtbs.common.enums.file;

public enum AttStatusEnum {
    ATT_STOP("0");

    private final String code;

    AttStatusEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
