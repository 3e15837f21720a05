/* Stand-in for the wtbs base module: instantiates a customer plugin class named in configuration. */
package kd.wtc.wtbs.business.plugin;

public class PluginServiceHelper {

    private PluginServiceHelper() {
    }

    /** A new instance of the named class, which must implement the interface (null when no class is named). */
    public static <T> T getPluginObject(Class<T> iface, String className) {
        if (className == null || className.trim().isEmpty()) {
            return null;
        }
        try {
            Class<?> clazz = Class.forName(className.trim(), true, Thread.currentThread().getContextClassLoader());
            return iface.cast(clazz.getDeclaredConstructor().newInstance());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("plugin class " + className + " cannot be instantiated", e);
        }
    }
}
