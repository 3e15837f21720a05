/* Stand-in for the wtbs base module: loggers, handed on to the platform LogFactory. */
package kd.wtc.wtbs.common.log;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public final class WTCLogFactory {

    private WTCLogFactory() {
    }

    public static Log getLog(Class<?> clazz) {
        return LogFactory.getLog(clazz);
    }
}
