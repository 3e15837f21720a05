/*
 * Renders an ErrorCode's message pattern with its arguments: each {n} is replaced by the n-th
 * argument, and placeholders without an argument are left as they are.
 */
package kd.wtc.wtes.common.util;

import kd.bos.exception.ErrorCode;

public final class ErrorCodeUtils {

    private ErrorCodeUtils() {
    }

    public static String getMessage(ErrorCode errorCode, Object... args) {
        if (errorCode == null) {
            return null;
        }
        String message = errorCode.getMessage();
        if (message == null || args == null) {
            return message;
        }
        for (int i = 0; i < args.length; i++) {
            message = message.replace("{" + i + "}", String.valueOf(args[i]));
        }
        return message;
    }
}
