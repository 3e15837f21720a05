/* Stand-in for the HR base platform (kd.hr.hbp): immutable maps (guava) from key/value pairs or entries, in the given order. */
package kd.hr.hbp.common.util.guava;

import java.util.Map;

import com.google.common.collect.ImmutableMap;

public final class ImmutableMapUtil {

    private ImmutableMapUtil() {
    }

    public static <K, V> Map<K, V> of(K k1, V v1) {
        ImmutableMap.Builder<K, V> b = ImmutableMap.builder();
        b.put(k1, v1);
        return b.build();
    }

    public static <K, V> Map<K, V> of(K k1, V v1, K k2, V v2) {
        ImmutableMap.Builder<K, V> b = ImmutableMap.builder();
        b.put(k1, v1);
        b.put(k2, v2);
        return b.build();
    }

    public static <K, V> Map<K, V> of(K k1, V v1, K k2, V v2, K k3, V v3) {
        ImmutableMap.Builder<K, V> b = ImmutableMap.builder();
        b.put(k1, v1);
        b.put(k2, v2);
        b.put(k3, v3);
        return b.build();
    }

    public static <K, V> Map<K, V> of(K k1, V v1, K k2, V v2, K k3, V v3, K k4, V v4) {
        ImmutableMap.Builder<K, V> b = ImmutableMap.builder();
        b.put(k1, v1);
        b.put(k2, v2);
        b.put(k3, v3);
        b.put(k4, v4);
        return b.build();
    }

    public static <K, V> Map<K, V> of(K k1, V v1, K k2, V v2, K k3, V v3, K k4, V v4, K k5, V v5) {
        ImmutableMap.Builder<K, V> b = ImmutableMap.builder();
        b.put(k1, v1);
        b.put(k2, v2);
        b.put(k3, v3);
        b.put(k4, v4);
        b.put(k5, v5);
        return b.build();
    }

    public static <K, V> Map<K, V> of(K k1, V v1, K k2, V v2, K k3, V v3, K k4, V v4, K k5, V v5, K k6, V v6) {
        ImmutableMap.Builder<K, V> b = ImmutableMap.builder();
        b.put(k1, v1);
        b.put(k2, v2);
        b.put(k3, v3);
        b.put(k4, v4);
        b.put(k5, v5);
        b.put(k6, v6);
        return b.build();
    }

    public static <K, V> Map<K, V> of(K k1, V v1, K k2, V v2, K k3, V v3, K k4, V v4, K k5, V v5, K k6, V v6, K k7, V v7) {
        ImmutableMap.Builder<K, V> b = ImmutableMap.builder();
        b.put(k1, v1);
        b.put(k2, v2);
        b.put(k3, v3);
        b.put(k4, v4);
        b.put(k5, v5);
        b.put(k6, v6);
        b.put(k7, v7);
        return b.build();
    }

    public static <K, V> Map<K, V> of(K k1, V v1, K k2, V v2, K k3, V v3, K k4, V v4, K k5, V v5, K k6, V v6, K k7, V v7, K k8, V v8) {
        ImmutableMap.Builder<K, V> b = ImmutableMap.builder();
        b.put(k1, v1);
        b.put(k2, v2);
        b.put(k3, v3);
        b.put(k4, v4);
        b.put(k5, v5);
        b.put(k6, v6);
        b.put(k7, v7);
        b.put(k8, v8);
        return b.build();
    }

    public static <K, V> Map<K, V> of(K k1, V v1, K k2, V v2, K k3, V v3, K k4, V v4, K k5, V v5, K k6, V v6, K k7, V v7, K k8, V v8, K k9, V v9) {
        ImmutableMap.Builder<K, V> b = ImmutableMap.builder();
        b.put(k1, v1);
        b.put(k2, v2);
        b.put(k3, v3);
        b.put(k4, v4);
        b.put(k5, v5);
        b.put(k6, v6);
        b.put(k7, v7);
        b.put(k8, v8);
        b.put(k9, v9);
        return b.build();
    }

    public static <K, V> Map<K, V> of(K k1, V v1, K k2, V v2, K k3, V v3, K k4, V v4, K k5, V v5, K k6, V v6, K k7, V v7, K k8, V v8, K k9, V v9, K k10, V v10) {
        ImmutableMap.Builder<K, V> b = ImmutableMap.builder();
        b.put(k1, v1);
        b.put(k2, v2);
        b.put(k3, v3);
        b.put(k4, v4);
        b.put(k5, v5);
        b.put(k6, v6);
        b.put(k7, v7);
        b.put(k8, v8);
        b.put(k9, v9);
        b.put(k10, v10);
        return b.build();
    }

    @SafeVarargs
    public static <K, V> Map<K, V> ofEntries(Map.Entry<? extends K, ? extends V>... entries) {
        ImmutableMap.Builder<K, V> b = ImmutableMap.builder();
        for (Map.Entry<? extends K, ? extends V> e : entries) {
            b.put(e.getKey(), e.getValue());
        }
        return b.build();
    }
}
