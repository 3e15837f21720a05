/* Stand-in for the wtbs base module: data status codes of base data (status field). */
package kd.wtc.wtbs.common.enums;

public enum DataStatus {
    AUDIT("C");

    private final String code;

    DataStatus(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
