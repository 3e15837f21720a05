/*
 * Business-rule failure of the calculation (bad configuration or data), unchecked. Its message is
 * meant for the user, so runners alarm it without a trace id.
 */
package kd.wtc.wtes.common.lang;

import kd.bos.exception.ErrorCode;

public class WtesBizException extends WtesException {

    private static final long serialVersionUID = 1L;

    public WtesBizException(String message) {
        super(message);
    }

    public WtesBizException(Throwable cause, String message) {
        super(cause, new ErrorCode(ERROR_CODE, message));
    }

    public WtesBizException(ErrorCode errorCode, Object... args) {
        super(errorCode, args);
    }
}
