/* Stand-in for the wtbs base module: hands out the task object factory of a category. */
package kd.wtc.wtbs.business.helper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.wtc.wtbs.business.task.WTCTaskObjectFactory;

public class WTCTaskInstanceHelper {
    private static final Map<String, WTCTaskObjectFactory> FACTORIES = new ConcurrentHashMap<>(4);

    private WTCTaskInstanceHelper() {
    }

    public static WTCTaskObjectFactory getObjectFactory(String category) {
        return FACTORIES.computeIfAbsent(category, WTCTaskObjectFactory::new);
    }
}
