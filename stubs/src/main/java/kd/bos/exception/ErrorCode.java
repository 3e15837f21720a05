/* Stand-in for the host platform (kd.bos): an error code with its message pattern ({0}-style slots). */
package kd.bos.exception;

import java.io.Serializable;

public class ErrorCode implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String code;
    private final String message;

    public ErrorCode(String code, String message) {
        this.code = code;
        this.message = message;
    }

    /** Code with a message pattern; the resource key and project are not used here. */
    public static ErrorCode of(String code, String resourceKey, String project, String message) {
        return new ErrorCode(code, message);
    }

    public static ErrorCode of(String code, String message) {
        return new ErrorCode(code, message);
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return code + ": " + message;
    }
}
