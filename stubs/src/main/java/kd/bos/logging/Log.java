/* Stand-in for the host platform (kd.bos): a logger with {} placeholders (see LogFactory for levels). */
package kd.bos.logging;

public interface Log {

    boolean isDebugEnabled();

    boolean isWarnEnabled();

    void trace(String message, Object... args);

    void debug(String message, Object... args);

    void debug(String message, Throwable t);

    void info(String message, Object... args);

    void info(String message, Throwable t);

    void warn(String message, Object... args);

    void warn(String message, Throwable t);

    void warn(Throwable t);

    void error(String message, Object... args);

    void error(String message, Throwable t);

    void error(Throwable t);
}
