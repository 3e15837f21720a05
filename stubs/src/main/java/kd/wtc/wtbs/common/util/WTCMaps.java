/* Stand-in for the wtbs base module: null-safe map helpers. */
package kd.wtc.wtbs.common.util;

import java.util.Collections;
import java.util.Map;

public final class WTCMaps {

    private WTCMaps() {
    }

    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    public static <K, V> Map<K, V> unmodifiableMap(Map<? extends K, ? extends V> map) {
        return map == null ? Collections.<K, V>emptyMap() : Collections.unmodifiableMap(map);
    }
}
