/* Stand-in for the wtbs base module: bean container (getBean by class or by class name) and the project settings read from the classpath resource wtes-settings.json. */
package kd.wtc.wtbs.common.helper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.alibaba.fastjson.JSON;

import kd.wtc.wtbs.common.bean.annotations.SingletonBean;
import kd.wtc.wtbs.common.param.WTCParam;

public final class WTCAppContextHelper {

    public static final String SETTINGS_RESOURCE = "wtes-settings.json";

    /** Implementations registered for interfaces or classes (by the start program or tests). */
    private static final Map<Class<?>, Object> REGISTERED = new ConcurrentHashMap<>();
    /** Shared instances: @SingletonBean classes and beans resolved by name. */
    private static final Map<Class<?>, Object> SINGLETONS = new ConcurrentHashMap<>();

    private static volatile WTCParam settings;

    private WTCAppContextHelper() {
    }

    /**
     * A bean of the class: the registered one if any; the shared instance for a @SingletonBean class;
     * otherwise a new instance. An interface or abstract class without registration resolves to its
     * conventional implementation (XImpl in the same or the impl sub-package).
     */
    public static <T> T getBean(Class<T> type) {
        Object registered = REGISTERED.get(type);
        if (registered != null) {
            return type.cast(registered);
        }
        Class<?> impl = resolveImplementation(type);
        if (impl.isAnnotationPresent(SingletonBean.class)) {
            return type.cast(shared(impl));
        }
        return type.cast(instantiate(impl));
    }

    /** The bean named by a fully qualified class name, one cached instance per class. */
    public static <T> T getBean(String beanName, Class<T> type) {
        if (beanName == null || beanName.trim().isEmpty()) {
            throw new IllegalArgumentException("empty bean name for " + type.getName());
        }
        Class<?> clazz;
        try {
            clazz = Class.forName(beanName.trim(), false, classLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("no bean named " + beanName, e);
        }
        Object registered = REGISTERED.get(clazz);
        if (registered != null) {
            return type.cast(registered);
        }
        if (!type.isAssignableFrom(clazz)) {
            throw new IllegalStateException("bean " + beanName + " is not a " + type.getName());
        }
        return type.cast(shared(resolveImplementation(clazz)));
    }

    private static Object shared(Class<?> impl) {
        Object bean = SINGLETONS.get(impl);
        if (bean != null) {
            return bean;
        }
        // Initialise the class first: its static initialiser may itself ask for this bean.
        try {
            Class.forName(impl.getName(), true, impl.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        synchronized (SINGLETONS) {
            bean = SINGLETONS.get(impl);
            if (bean == null) {
                bean = instantiate(impl);
                SINGLETONS.put(impl, bean);
            }
            return bean;
        }
    }

    private static Class<?> resolveImplementation(Class<?> type) {
        if (!type.isInterface() && !Modifier.isAbstract(type.getModifiers())) {
            return type;
        }
        String pkg = type.getPackage() == null ? "" : type.getPackage().getName() + ".";
        String[] candidates = {pkg + "impl." + type.getSimpleName() + "Impl", pkg + type.getSimpleName() + "Impl"};
        for (String candidate : candidates) {
            try {
                Class<?> impl = Class.forName(candidate, false, classLoader());
                if (type.isAssignableFrom(impl) && !impl.isInterface() && !Modifier.isAbstract(impl.getModifiers())) {
                    return impl;
                }
            } catch (ClassNotFoundException ignored) {
                // try the next convention
            }
        }
        throw new IllegalStateException("no implementation registered for " + type.getName());
    }

    private static Object instantiate(Class<?> impl) {
        try {
            Constructor<?> ctor = impl.getDeclaredConstructor();
            ctor.setAccessible(true);
            return ctor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create bean " + impl.getName(), e);
        }
    }

    private static ClassLoader classLoader() {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        return loader != null ? loader : WTCAppContextHelper.class.getClassLoader();
    }

    // ---- settings ----

    public static WTCParam getProjectParams() {
        WTCParam current = settings;
        if (current == null) {
            synchronized (WTCAppContextHelper.class) {
                if (settings == null) {
                    settings = new WTCParam(loadSettings());
                }
                current = settings;
            }
        }
        return current;
    }

    public static WTCParam getWTCParams() {
        return getProjectParams();
    }

    public static WTCParam getWTCParamWithProjectCompat() {
        return getProjectParams();
    }

    public static WTCParam getWTCParamWithSystemCompat() {
        return getProjectParams();
    }

    public static WTCParam getSysParams() {
        return getProjectParams();
    }

    /** Replaces the settings (e.g. with the host's project parameters); null reads the resource again. */
    public static void setProjectParams(Map<String, Object> values) {
        settings = values == null ? null : new WTCParam(new HashMap<>(values));
    }

    /** Drops the loaded settings so the next call reads the resource again. */
    public static void reloadSettings() {
        settings = null;
    }

    private static Map<String, Object> loadSettings() {
        try (InputStream in = classLoader().getResourceAsStream(SETTINGS_RESOURCE)) {
            if (in == null) {
                return Collections.emptyMap();
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            String text = new String(out.toByteArray(), StandardCharsets.UTF_8).trim();
            if (text.isEmpty()) {
                return Collections.emptyMap();
            }
            Map<String, Object> parsed = JSON.parseObject(text);
            return parsed == null ? Collections.<String, Object>emptyMap() : new HashMap<>(parsed);
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + SETTINGS_RESOURCE, e);
        }
    }
}
