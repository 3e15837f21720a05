/*
 * Stand-in for the wtbs base module: the extension plugins registered for one plugin interface. invokeReplace
 * runs each registered plugin (or the default implementation when none is registered); with neither it does
 * nothing.
 */
package kd.wtc.wtbs.business.extplugin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

public class WTCPluginProxy<T> {
    private final Class<T> pluginClass;
    private final String bizPointName;
    private final T defaultPlugin;
    private final List<T> plugins;

    WTCPluginProxy(Class<T> pluginClass, String bizPointName, T defaultPlugin, List<T> plugins) {
        this.pluginClass = pluginClass;
        this.bizPointName = bizPointName;
        this.defaultPlugin = defaultPlugin;
        this.plugins = Collections.unmodifiableList(new ArrayList<>(plugins));
    }

    public List<T> getPlugins() { return plugins; }

    /** Whether a plugin is registered for the interface. */
    public boolean hasPlugin() {
        return !plugins.isEmpty();
    }

    /** Runs every registered plugin, or the default implementation when none is registered. */
    public void invokeReplace(Consumer<T> consumer) {
        if (!plugins.isEmpty()) {
            for (T plugin : plugins) {
                consumer.accept(plugin);
            }
        } else if (defaultPlugin != null) {
            consumer.accept(defaultPlugin);
        }
    }

    /** Same as invokeReplace; a no-op when neither a plugin nor a default implementation exists. */
    public void invokeReplaceIfPresent(Consumer<T> consumer) {
        invokeReplace(consumer);
    }
}
