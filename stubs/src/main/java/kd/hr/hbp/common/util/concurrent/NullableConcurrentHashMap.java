/* Stand-in for the HR base platform (kd.hr.hbp): a concurrent hash map that also takes null keys and null values. */
package kd.hr.hbp.common.util.concurrent;

import java.io.Serializable;
import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.function.BiFunction;
import java.util.function.Function;

public class NullableConcurrentHashMap<K, V> extends AbstractMap<K, V> implements ConcurrentMap<K, V>, Serializable {

    private static final long serialVersionUID = 1L;
    private static final Object NULL = new Object();

    private final ConcurrentHashMap<Object, Object> map;

    public NullableConcurrentHashMap() {
        map = new ConcurrentHashMap<>();
    }

    public NullableConcurrentHashMap(int initialCapacity) {
        map = new ConcurrentHashMap<>(Math.max(initialCapacity, 1));
    }

    public NullableConcurrentHashMap(Map<? extends K, ? extends V> m) {
        this(m.size());
        putAll(m);
    }

    private static Object mask(Object o) {
        return o == null ? NULL : o;
    }

    @SuppressWarnings("unchecked")
    private static <T> T unmask(Object o) {
        return o == NULL ? null : (T) o;
    }

    @Override
    public int size() {
        return map.size();
    }

    @Override
    public boolean isEmpty() {
        return map.isEmpty();
    }

    @Override
    public boolean containsKey(Object key) {
        return map.containsKey(mask(key));
    }

    @Override
    public boolean containsValue(Object value) {
        return map.containsValue(mask(value));
    }

    @Override
    public V get(Object key) {
        return unmask(map.get(mask(key)));
    }

    @Override
    public V getOrDefault(Object key, V defaultValue) {
        Object v = map.get(mask(key));
        return v == null ? defaultValue : unmask(v);
    }

    @Override
    public V put(K key, V value) {
        return unmask(map.put(mask(key), mask(value)));
    }

    @Override
    public V remove(Object key) {
        return unmask(map.remove(mask(key)));
    }

    @Override
    public void clear() {
        map.clear();
    }

    @Override
    public V putIfAbsent(K key, V value) {
        return unmask(map.putIfAbsent(mask(key), mask(value)));
    }

    @Override
    public boolean remove(Object key, Object value) {
        return map.remove(mask(key), mask(value));
    }

    @Override
    public boolean replace(K key, V oldValue, V newValue) {
        return map.replace(mask(key), mask(oldValue), mask(newValue));
    }

    @Override
    public V replace(K key, V value) {
        return unmask(map.replace(mask(key), mask(value)));
    }

    @Override
    public V computeIfAbsent(K key, Function<? super K, ? extends V> fn) {
        return unmask(map.compute(mask(key), (k, old) -> {
            if (old != null && old != NULL) {
                return old;
            }
            V v = fn.apply(key);
            return v == null ? old : v;
        }));
    }

    @Override
    public V computeIfPresent(K key, BiFunction<? super K, ? super V, ? extends V> fn) {
        return unmask(map.computeIfPresent(mask(key), (k, old) -> {
            if (old == NULL) {
                return old;
            }
            return fn.apply(key, unmask(old));
        }));
    }

    @Override
    public V compute(K key, BiFunction<? super K, ? super V, ? extends V> fn) {
        return unmask(map.compute(mask(key), (k, old) -> fn.apply(key, unmask(old))));
    }

    @Override
    public V merge(K key, V value, BiFunction<? super V, ? super V, ? extends V> fn) {
        return unmask(map.compute(mask(key), (k, old) -> old == null || old == NULL ? mask(value)
                : fn.apply(unmask(old), value)));
    }

    @Override
    public Set<Map.Entry<K, V>> entrySet() {
        return new AbstractSet<Map.Entry<K, V>>() {
            @Override
            public Iterator<Map.Entry<K, V>> iterator() {
                final Iterator<Map.Entry<Object, Object>> it = map.entrySet().iterator();
                return new Iterator<Map.Entry<K, V>>() {
                    @Override
                    public boolean hasNext() {
                        return it.hasNext();
                    }

                    @Override
                    public Map.Entry<K, V> next() {
                        final Map.Entry<Object, Object> e = it.next();
                        return new SimpleEntry<K, V>(NullableConcurrentHashMap.<K>unmask(e.getKey()),
                                NullableConcurrentHashMap.<V>unmask(e.getValue())) {
                            private static final long serialVersionUID = 1L;

                            @Override
                            public V setValue(V value) {
                                super.setValue(value);
                                return unmask(map.put(e.getKey(), mask(value)));
                            }
                        };
                    }

                    @Override
                    public void remove() {
                        it.remove();
                    }
                };
            }

            @Override
            public int size() {
                return map.size();
            }
        };
    }
}
