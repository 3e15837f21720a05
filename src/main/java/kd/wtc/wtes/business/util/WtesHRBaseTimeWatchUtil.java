/*
 * Creates data-access helpers for an entity that time their reads, writes and deletes: each
 * timed call is logged at debug level with the watch name (usually caller class plus entity),
 * the operation and the elapsed milliseconds.
 */
package kd.wtc.wtes.business.util;

import java.util.function.Supplier;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * Wraps an entity's data-access helper so that its reads, its save and its delete by filter each
 * run through watch, which measures the time around the real call and logs it at debug level. Any
 * other helper method is not overridden and runs untimed. The watch name is given by the caller
 * and is only used in the log line, so it has no effect on the data access.
 */
public final class WtesHRBaseTimeWatchUtil {

    private static final Log LOG = LogFactory.getLog(WtesHRBaseTimeWatchUtil.class);

    private WtesHRBaseTimeWatchUtil() {
    }

    public static HRBaseServiceHelper create(String watchName, String entityName) {
        // The anonymous subclass captures watchName, and each override calls super inside a
        // lambda, so the timing wraps exactly the inherited call and nothing else.
        return new HRBaseServiceHelper(entityName) {
            @Override
            public DynamicObject[] query(String selectProperties, QFilter[] filters) {
                return watch(watchName, "query", () -> super.query(selectProperties, filters));
            }

            @Override
            public DynamicObject[] queryOriginalArray(String selectProperties, QFilter[] filters) {
                return watch(watchName, "queryOriginalArray", () -> super.queryOriginalArray(selectProperties, filters));
            }

            @Override
            public DynamicObject[] loadDynamicObjectArray(QFilter[] filters) {
                return watch(watchName, "loadDynamicObjectArray", () -> super.loadDynamicObjectArray(filters));
            }

            @Override
            public Object[] save(DynamicObject[] rows) {
                return watch(watchName, "save", () -> super.save(rows));
            }

            @Override
            public void deleteByFilter(QFilter[] filters) {
                // deleteByFilter has no result, so the lambda returns null only to fit the
                // Supplier that watch takes.
                watch(watchName, "deleteByFilter", () -> {
                    super.deleteByFilter(filters);
                    return null;
                });
            }
        };
    }

    /**
     * The finally block logs even when the call throws, and the exception still goes up to the
     * caller unchanged. The time is measured with System.currentTimeMillis, so a change of the
     * system clock during the call can distort the logged value.
     */
    private static <T> T watch(String watchName, String operation, Supplier<T> call) {
        long start = System.currentTimeMillis();
        try {
            return call.get();
        } finally {
            // Checking the level first skips the subtraction and the log call when debug logging
            // is off.
            if (LOG.isDebugEnabled()) {
                LOG.debug("[TimeWatch] {} {} elapsed {}ms", watchName, operation, System.currentTimeMillis() - start);
            }
        }
    }
}
