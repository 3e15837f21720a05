/*
 * Logging helpers: writes an ErrorCode as a warning line "code: message".
 */
package kd.wtc.wtes.common.util;

import kd.bos.exception.ErrorCode;
import kd.bos.logging.Log;

public final class LogUtils {

    private LogUtils() {
    }

    public static void warning(Log log, ErrorCode errorCode, Object... args) {
        log.warn(errorCode.getCode() + ": " + ErrorCodeUtils.getMessage(errorCode, args));
    }
}
