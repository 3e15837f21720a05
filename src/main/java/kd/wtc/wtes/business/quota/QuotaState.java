/*
 * Lifecycle state of a quota engine, line or other runner. States are ordered NEW, INIT, RUNNING
 * and then the terminal or closing states; a runner only ever moves to a state that isAfter its
 * current one. SUCCESS, ERROR and TERMINATED are final, so nothing comes after them.
 */
package kd.wtc.wtes.business.quota;

public enum QuotaState {

    NEW,

    INIT,

    RUNNING,

    SUCCESS,

    ERROR,

    TERMINATING,

    TERMINATED;

    /**
     * True when this state may follow the given one: the given state is not final and this one
     * comes later in the declared order.
     */
    public boolean isAfter(QuotaState state) {
        return !state.isDone() && this.ordinal() > state.ordinal();
    }

    /**
     * A final state: the run ended in success, error or termination.
     */
    public boolean isDone() {
        return this == SUCCESS || this == ERROR || this == TERMINATED;
    }

    /**
     * The run is being, or has been, stopped from outside.
     */
    public boolean isTerminating() {
        return this == TERMINATING || this == TERMINATED;
    }
}
