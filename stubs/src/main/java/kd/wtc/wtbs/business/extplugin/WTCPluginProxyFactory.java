/*
 * Stand-in for the wtbs base module: registry of extension plugins handed in by the host, keyed by the plugin
 * interface and optionally a business point name; create() builds the proxy the engine calls.
 */
package kd.wtc.wtbs.business.extplugin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

public class WTCPluginProxyFactory {
    private static final Map<Class<?>, List<Registration>> REGISTRY = new ConcurrentHashMap<>(16);

    private WTCPluginProxyFactory() {
    }

    /** Registers a plugin for every business point of the interface. */
    public static <T> void register(Class<T> iface, T plugin) {
        register(iface, null, plugin);
    }

    /** Registers a plugin for one business point name (null means all). */
    public static <T> void register(Class<T> iface, String bizPointName, T plugin) {
        if (iface == null || plugin == null) {
            throw new IllegalArgumentException("plugin interface and plugin are required");
        }
        REGISTRY.computeIfAbsent(iface, key -> new CopyOnWriteArrayList<>()).add(new Registration(bizPointName, plugin));
    }

    public static void clear() {
        REGISTRY.clear();
    }

    public static <T> WTCPluginProxy<T> create(Class<T> iface, String bizPointName) {
        return create(null, iface, bizPointName, null);
    }

    public static <T> WTCPluginProxy<T> create(T defaultPlugin, Class<T> iface, String bizPointName) {
        return create(defaultPlugin, iface, bizPointName, null);
    }

    public static <T> WTCPluginProxy<T> create(T defaultPlugin, Class<T> iface, String bizPointName,
                                               Predicate<T> filter) {
        List<T> plugins = new ArrayList<>(2);
        List<Registration> list = REGISTRY.get(iface);
        if (list != null) {
            for (Registration r : list) {
                if (r.bizPointName != null && bizPointName != null && !r.bizPointName.equals(bizPointName)) {
                    continue;
                }
                T plugin = iface.cast(r.plugin);
                if (filter == null || filter.test(plugin)) {
                    plugins.add(plugin);
                }
            }
        }
        return new WTCPluginProxy<>(iface, bizPointName, defaultPlugin, plugins);
    }

    private static final class Registration {
        private final String bizPointName;
        private final Object plugin;

        Registration(String bizPointName, Object plugin) {
            this.bizPointName = bizPointName;
            this.plugin = plugin;
        }
    }
}
