/*
 * Engine failure carrying a TieEngineErrorCodes code and its arguments, optionally wrapping the
 * cause. Runners report the wrapped cause and move to ERROR.
 */
package kd.wtc.wtes.business.core;

import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;

public class TieException extends KDBizException {

    private static final long serialVersionUID = 1L;

    public TieException(ErrorCode errorCode, Object... args) {
        super(errorCode, args);
    }

    public TieException(Throwable cause, ErrorCode errorCode, Object... args) {
        super(cause, errorCode, args);
    }
}
