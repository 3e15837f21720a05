/*
 * Stand-in for the host platform (kd.bos): loggers writing to stderr. warn and error are on;
 * info, debug and trace are off unless the system property "kd.log.level" is INFO, DEBUG or TRACE.
 * "{}" placeholders take the arguments in order; a trailing Throwable argument prints its stack trace.
 */
package kd.bos.logging;

import java.text.SimpleDateFormat;
import java.util.Date;

public class LogFactory {

    private static final int TRACE = 0;
    private static final int DEBUG = 1;
    private static final int INFO = 2;
    private static final int WARN = 3;
    private static final int ERROR = 4;

    public static Log getLog(Class<?> clazz) {
        return new StderrLog(clazz.getName());
    }

    public static Log getLog(String name) {
        return new StderrLog(name);
    }

    private static int threshold() {
        String level = System.getProperty("kd.log.level", "WARN").trim().toUpperCase();
        switch (level) {
            case "TRACE":
                return TRACE;
            case "DEBUG":
                return DEBUG;
            case "INFO":
                return INFO;
            case "ERROR":
                return ERROR;
            default:
                return WARN;
        }
    }

    private static final class StderrLog implements Log {
        private static final String[] NAMES = {"TRACE", "DEBUG", "INFO", "WARN", "ERROR"};
        private final String name;

        StderrLog(String name) {
            this.name = name;
        }

        private static boolean on(int level) {
            return level >= threshold();
        }

        private void write(int level, String message, Object[] args) {
            if (!on(level)) {
                return;
            }
            Throwable t = null;
            int n = args == null ? 0 : args.length;
            if (n > 0 && args[n - 1] instanceof Throwable) {
                t = (Throwable) args[n - 1];
            }
            StringBuilder sb = new StringBuilder();
            String msg = String.valueOf(message);
            int ai = 0;
            int from = 0;
            int idx;
            while ((idx = msg.indexOf("{}", from)) >= 0) {
                sb.append(msg, from, idx);
                if (ai < n && !(t != null && ai == n - 1)) {
                    Object a = args[ai++];
                    sb.append(a != null && a.getClass().isArray() && a instanceof Object[]
                            ? java.util.Arrays.toString((Object[]) a) : String.valueOf(a));
                } else {
                    sb.append("{}");
                }
                from = idx + 2;
            }
            sb.append(msg.substring(from));
            String line = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date()) + " " + NAMES[level]
                    + " [" + Thread.currentThread().getName() + "] " + name + " - " + sb;
            synchronized (System.err) {
                System.err.println(line);
                if (t != null) {
                    t.printStackTrace(System.err);
                }
            }
        }

        @Override
        public boolean isDebugEnabled() {
            return on(DEBUG);
        }

        @Override
        public boolean isWarnEnabled() {
            return on(WARN);
        }

        @Override
        public void trace(String message, Object... args) {
            write(TRACE, message, args);
        }

        @Override
        public void debug(String message, Object... args) {
            write(DEBUG, message, args);
        }

        @Override
        public void debug(String message, Throwable t) {
            write(DEBUG, message, new Object[]{t});
        }

        @Override
        public void info(String message, Object... args) {
            write(INFO, message, args);
        }

        @Override
        public void info(String message, Throwable t) {
            write(INFO, message, new Object[]{t});
        }

        @Override
        public void warn(String message, Object... args) {
            write(WARN, message, args);
        }

        @Override
        public void warn(String message, Throwable t) {
            write(WARN, message, new Object[]{t});
        }

        @Override
        public void warn(Throwable t) {
            write(WARN, String.valueOf(t), new Object[]{t});
        }

        @Override
        public void error(String message, Object... args) {
            write(ERROR, message, args);
        }

        @Override
        public void error(String message, Throwable t) {
            write(ERROR, message, new Object[]{t});
        }

        @Override
        public void error(Throwable t) {
            write(ERROR, String.valueOf(t), new Object[]{t});
        }
    }
}
