/* Stand-in for the wtbs base module: unchecked business exception of the wtc apps (message, or ErrorCode + args). */
package kd.wtc.wtbs.common.lang;

import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;

public class WTCBizException extends KDBizException {

    private static final long serialVersionUID = 1L;

    public WTCBizException(String message) {
        super(message);
    }

    public WTCBizException(Throwable cause, String message) {
        super(cause, new ErrorCode("", message));
    }

    public WTCBizException(ErrorCode errorCode, Object... args) {
        super(errorCode, args);
    }
}
