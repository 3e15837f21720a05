/*
 * General failure of the calculation engine, unchecked. Built from a plain message, a cause, or
 * an error code with arguments; runners report its message and end in ERROR.
 */
package kd.wtc.wtes.common.lang;

import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;

public class WtesException extends KDBizException {

    private static final long serialVersionUID = 1L;

    protected static final String ERROR_CODE = "WTES_ERROR";

    public WtesException(String message) {
        super(message);
    }

    public WtesException(Throwable cause) {
        super(cause, new ErrorCode(ERROR_CODE, cause == null ? null : cause.getMessage()));
    }

    public WtesException(Throwable cause, String message) {
        super(cause, new ErrorCode(ERROR_CODE, message));
    }

    public WtesException(ErrorCode errorCode, Object... args) {
        super(errorCode, args);
    }

    public WtesException(Throwable cause, ErrorCode errorCode, Object... args) {
        super(cause, errorCode, args);
    }
}
