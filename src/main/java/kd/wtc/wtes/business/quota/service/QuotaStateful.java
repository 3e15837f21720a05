/*
 * A quota runner with a lifecycle state that can be read, checked for termination, stopped and
 * alarmed.
 */
package kd.wtc.wtes.business.quota.service;

import kd.wtc.wtes.business.core.TieInterruptingException;
import kd.wtc.wtes.business.quota.QuotaState;

public interface QuotaStateful extends QuotaAlarm {

    QuotaState getState();

    default boolean isSuccess() {
        return getState() == QuotaState.SUCCESS;
    }

    default boolean isError() {
        return getState() == QuotaState.ERROR;
    }

    /**
     * Throws TieInterruptingException when the runner was asked to stop.
     */
    void checkTerminate() throws TieInterruptingException;

    void terminate();
}
