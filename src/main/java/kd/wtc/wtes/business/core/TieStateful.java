/*
 * A runner with a lifecycle state that can be read, checked for termination and stopped.
 */
package kd.wtc.wtes.business.core;

public interface TieStateful {

    TieState getState();

    default boolean isSuccess() {
        return getState() == TieState.SUCCESS;
    }

    default boolean isError() {
        return getState() == TieState.ERROR;
    }

    /**
     * Throws TieInterruptingException when the runner was asked to stop.
     */
    void checkTerminate() throws TieInterruptingException;

    void terminate();
}
