/* Stand-in for the wtbs base module: state of one task detail (one attendance file in a sub-task). */
package kd.wtc.wtbs.business.task.common;

public enum WTCTaskDetailStatus {
    ACCOUNTING("A"), SUCCESS("B"), FAIL("C"), NOT_ACCOUNT("D"), TERMINATED("E");

    public final String code;

    WTCTaskDetailStatus(String code) {
        this.code = code;
    }

    public static WTCTaskDetailStatus of(String code) {
        for (WTCTaskDetailStatus s : values()) {
            if (s.code.equals(code) || s.name().equals(code)) {
                return s;
            }
        }
        return null;
    }
}
