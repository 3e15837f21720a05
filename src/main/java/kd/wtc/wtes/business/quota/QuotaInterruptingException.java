/*
 * Raised when a quota run was asked to stop; the runner turns it into TERMINATED.
 */
package kd.wtc.wtes.business.quota;

import kd.wtc.wtes.business.core.TieEngineErrorCodes;

public class QuotaInterruptingException extends QuotaException {

    private static final long serialVersionUID = 1L;

    public QuotaInterruptingException() {
        super(TieEngineErrorCodes.getEngineTerminated());
    }
}
