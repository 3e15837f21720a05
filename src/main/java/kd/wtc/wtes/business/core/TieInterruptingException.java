/*
 * Thrown by checkTerminate when the task was stopped by the user; runners turn it into
 * TERMINATED.
 */
package kd.wtc.wtes.business.core;

public class TieInterruptingException extends TieException {

    private static final long serialVersionUID = 1L;

    public TieInterruptingException() {
        super(TieEngineErrorCodes.getEngineTerminated());
    }
}
