/* Stand-in for the wtbs base module: states of a sub-task and the moves allowed between them. */
package kd.wtc.wtbs.business.task.common;

public enum WTCSubTaskStatus {
    NEW("A"), DISPATCHED("B"), RUNNING("C"), FINISHED("D"), ERROR("E"), TERMINATED("F");

    public final String code;

    WTCSubTaskStatus(String code) {
        this.code = code;
    }

    public boolean isFinal() {
        return this == FINISHED || this == ERROR || this == TERMINATED;
    }

    /** NEW/DISPATCHED may start, RUNNING may end; a terminated sub-task may be written back as terminated. */
    public boolean canMoveTo(WTCSubTaskStatus target) {
        if (target == null) {
            return false;
        }
        switch (this) {
            case NEW:
                return target != NEW;
            case DISPATCHED:
                return target != NEW && target != DISPATCHED;
            case RUNNING:
                return target == RUNNING || target.isFinal();
            case TERMINATED:
                return target == TERMINATED;
            default:
                return false;
        }
    }

    public static WTCSubTaskStatus of(String code) {
        for (WTCSubTaskStatus s : values()) {
            if (s.code.equals(code) || s.name().equals(code)) {
                return s;
            }
        }
        return null;
    }
}
