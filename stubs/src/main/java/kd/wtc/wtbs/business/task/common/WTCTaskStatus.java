/* Stand-in for the wtbs base module: state of a main task, summarised from its sub-tasks. */
package kd.wtc.wtbs.business.task.common;

public enum WTCTaskStatus {
    NEW("A"), RUNNING("B"), ALL_FINISHED("C"), PART_FINISHED("D"), ALL_ERROR("E"), TERMINATED("F");

    public final String code;

    WTCTaskStatus(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    public static WTCTaskStatus of(String code) {
        for (WTCTaskStatus s : values()) {
            if (s.code.equals(code) || s.name().equals(code)) {
                return s;
            }
        }
        return null;
    }
}
