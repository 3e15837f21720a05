/*
 * Quota engine failure carrying a TieEngineErrorCodes code and its arguments, optionally wrapping
 * the cause. Runners report it and move to ERROR.
 */
package kd.wtc.wtes.business.quota;

import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;

public class QuotaException extends KDBizException {

    private static final long serialVersionUID = 1L;

    public QuotaException(ErrorCode errorCode, Object... args) {
        super(errorCode, args);
    }

    public QuotaException(Throwable cause, ErrorCode errorCode, Object... args) {
        super(cause, errorCode, args);
    }
}
