/* Stand-in for the wtbs base module: where a calculation task came from. */
package kd.wtc.wtbs.business.task.common;

public enum WTCSource {
    SCHEDULE("B");

    private final String code;

    WTCSource(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
